/*
 * Copies each entry listed under the attribute's source path into its install path under the same
 * name, skipping update.properties. Its key is the default task type.
 */
package com.fr.update.task;

import com.fr.io.utils.ResourceIOUtils;
import com.fr.stable.Filter;
import com.fr.stable.StableUtils;
import com.fr.update.base.UpdateTaskAttr;
import com.fr.update.base.UpdateTaskMarker;
import com.fr.update.base.UpdateTaskTypes;

public class DefaultLaunchTask extends AbstractUpdateTask {

    private final UpdateTaskAttr ATTR;

    public DefaultLaunchTask(UpdateTaskAttr attr) {
        this.ATTR = attr;
    }

    @Override
    public UpdateTaskMarker key() {
        return new UpdateTaskMarker(UpdateTaskTypes.Default);
    }

    @Override
    public void execute() {
        String sourcePath = ATTR.getSourcePath();
        String installPath = ATTR.getInstallPath();
        for (String fileName : ResourceIOUtils.list(sourcePath, new Filter<String>() {
            @Override
            public boolean accept(String path) {
                // Matches only an entry whose listed name is exactly update.properties. For source
                // entries a.jar and update.properties, only installPath/a.jar is written.
                return !path.equals("update.properties");
            }
        })) {
            String sourceFile = StableUtils.pathJoin(sourcePath, fileName);
            // Each file is read whole into memory before it is written, so memory use grows with
            // the largest file.
            ResourceIOUtils.write(
                    StableUtils.pathJoin(installPath, fileName),
                    ResourceIOUtils.readBytes(sourceFile)
            );
        }
    }
}
