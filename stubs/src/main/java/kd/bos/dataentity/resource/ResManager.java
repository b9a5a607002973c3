package kd.bos.dataentity.resource;

/** Stand-in for the platform's resource manager: it returns the text it is given. */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
