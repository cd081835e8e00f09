package config;

/**
 * The start route of the main program (the hash the web view opens with).
 */
public class AppUrlProvider {

    public static final String START_ROUTE = "/";

    public String getUrl() {
        return START_ROUTE;
    }
}
