/*
 * Process-wide singleton that keeps registered ProductVersions in registration order. register
 * skips null and any version equal to one already held; getVersionList returns a read-only view;
 * getVersionByModuleName returns the first version whose name matches, or null.
 */
package com.fr.stable.version;

import com.fr.stable.AssistUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProductVersionManager {
    private static final ProductVersionManager INSTANCE = new ProductVersionManager();
    private final List<ProductVersion> versionList = new ArrayList<ProductVersion>();

    private ProductVersionManager() {
    }

    public static ProductVersionManager getInstance() {
        return INSTANCE;
    }

    public void register(ProductVersion productVersion) {
        // contains relies on ProductVersion.equals, so duplicates are judged by all six values
        // rather than by identity.
        if (productVersion != null && !versionList.contains(productVersion)) {
            versionList.add(productVersion);
        }
    }

    public List<ProductVersion> getVersionList() {
        return Collections.unmodifiableList(versionList);
    }

    public ProductVersion getVersionByModuleName(String moduleName) {
        for (ProductVersion productVersion : versionList) {
            if (AssistUtils.equals(productVersion.getName(), moduleName)) {
                return productVersion;
            }
        }
        return null;
    }
}
