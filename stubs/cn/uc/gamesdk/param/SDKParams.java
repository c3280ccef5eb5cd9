// Stand-in for the UC game SDK (a sign-in and billing service that can't be had here).
package cn.uc.gamesdk.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
