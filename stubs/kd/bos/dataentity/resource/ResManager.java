// Stand-in for the host platform's resource manager: hands back the given text.
package kd.bos.dataentity.resource;

public class ResManager {

    /** The text itself, formatted with the args when there are any. */
    public static String loadKDString(String text, String resourceId, String appId, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
