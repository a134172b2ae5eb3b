package utils;

import java.util.ArrayList;

import model.NotificationItem;
import model.TemplateItem;

/**
 * State shared across the app for the running process.
 */
public class AppConfig {
    public static boolean showAds = true;
    public static boolean premium = false;

    /**
     * Both come from remote config ("BASE_URL" and "ServerURL") when the splash starts.
     */
    public static String baseUrl = "";
    public static String serverUrl = "";
    public static String templatesEndpoint = "templates";
    public static ArrayList<TemplateItem> templates = new ArrayList<>();

    /**
     * Folder names under getFilesDir(): temporary files, the user's own creations, and the two
     * images of the applied lock screen.
     */
    public static String tempFolder = "temp";
    public static String localFolder = "local";
    public static String lockImagesDir = "lock";

    /**
     * Filled by NLService, newest first; the lock screen groups them by app.
     */
    public static ArrayList<NotificationItem> notifications = new ArrayList<>();
}
