// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here).
package cn.uc.gamesdk.even;

/** Receives the SDK's events through its @Subscribe methods. */
public abstract class SDKEventReceiver {
}
