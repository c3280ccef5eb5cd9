package com.game.framework;

/**
 * A user (login) plug-in as the framework knows it.
 */
public interface InterfaceUser {
}
