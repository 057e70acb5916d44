package com.fr.general;

/**
 * FineReport site center utility class, for cloud center site concept is introduced, therefore 
 * different to FineReport, in a cloud site center all the links from database will redirect to 
 * cloud address. Therefore here we need to call the link distributor in the CloudCenter.
 */
public class SiteCenter {
    /**
     * Get a instance of the CloudCenter. Now the Cloud center serves as the site center.
     * So we can get the CloudCenter instance by the getInstance method of the cloud center.
     *
     * @return the CloudCenter.
     */
    public static SiteCenter getInstance() {
        // The instance always comes from CloudCenter.getInstance(), so every call goes through
        // that object.
        return CloudCenter.getInstance();
    }

    /**
     * Acquire the redirect link by the last link from database. It should be rewrite
     * by the subclass while there isn't none subclass like CloudCenter.
     *
     * @param link the last link from database.
     * @return the redirected link.
     */
    public String acquireUrlByKind(String link) {
        // Delegates to the CloudCenter instance and relies on its override.
        return getInstance().acquireUrlByKind(link);
    }
    
    public String acquireUrlByKind(String key, String param) {
        // Same delegation for the two-argument form.
        return getInstance().acquireUrlByKind(key, param);
    }
}
