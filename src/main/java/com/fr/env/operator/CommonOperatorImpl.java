/*
 * Most operations look up a plugin service, list or write workspace files, or read the current
 * workspace context. The share directory is used as a relative path through ResourceIOUtils, but
 * getSharePath joins it onto the workspace path. Failures are logged and turned into empty
 * strings, empty arrays or false instead of exceptions. In the local workspace, templates are
 * never locked by others.
 */
package com.fr.env.operator;

import com.fr.base.extension.FileExtension;
import com.fr.base.operator.common.CommonOperator;
import com.fr.config.ServerConfigureUtils;
import com.fr.dav.CompileHelper;
import com.fr.io.utils.ResourceIOUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.dependence.PluginServiceCreator;
import com.fr.plugin.dependence.PluginServiceManager;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.JavaCompileInfo;
import com.fr.stable.ProductConstants;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.SvgProvider;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地工作空间的通用操作实现: 插件服务, 代码编译, 可复用组件(reu)文件, svg 图片文件与应用信息.
 * 路径都相对于当前工作空间目录.
 */
public class CommonOperatorImpl implements CommonOperator {

    /**
     * 共享目录, 可复用组件(reu)文件放在这里
     */
    private static final String SHARE_DIR = "share";

    /**
     * 许可证文件的后缀
     */
    private static final String LICENSE_SUFFIX = ".lic";

    /**
     * 产品服务出错时默认的解决方案提示(国际化键)
     */
    private static final String DEFAULT_SOLUTION_TIP = "Fine-Core_Error_Default_Solution_Tip";

    public CommonOperatorImpl() {
    }

    @Override
    public String pluginServiceAction(String pluginName, String action) {
        // An unknown plugin and a failing action both give an empty string, so callers cannot tell
        // the two apart.
        PluginServiceCreator creator = PluginServiceManager.getService(pluginName);
        if (creator == null) {
            return StringUtils.EMPTY;
        }
        try {
            return creator.serviceAction(action);
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return StringUtils.EMPTY;
        }
    }

    @Override
    public void pluginServiceStart(String pluginName) {
        PluginServiceCreator creator = PluginServiceManager.getService(pluginName);
        // Starting is skipped for an unknown plugin and for a service that is already running, so
        // repeated calls do nothing.
        if (creator != null && !creator.serviceStarted()) {
            creator.startService();
        }
    }

    @Override
    public JavaCompileInfo compile(String sourceCode) {
        return CompileHelper.compile(sourceCode);
    }

    /**
     * 许可证文件名: 应用名加 .lic, 文件放在工作目录的 resources 下
     */
    @Override
    public String getLicenseName() {
        return ServerConfigureUtils.getLicCompatibleAppName() + LICENSE_SUFFIX;
    }

    @Override
    public boolean hasPluginServiceStarted(String pluginName) {
        return PluginServiceManager.isServiceStarted(pluginName);
    }

    /**
     * @return 共享目录下的可复用组件文件名
     */
    @Override
    public String[] loadREUFile() {
        // A missing share directory gives an empty array, not null.
        if (!ResourceIOUtils.isDirectoryExist(SHARE_DIR)) {
            return new String[0];
        }
        List<String> result = new ArrayList<String>();
        // Bare file names are returned, not paths, and only names with the REU extension are kept.
        for (String name : ResourceIOUtils.list(SHARE_DIR)) {
            if (FileExtension.REU.matchExtension(name)) {
                result.add(name);
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * 把可复用组件文件复制到共享目录
     */
    @Override
    public boolean installREUFile(File file) {
        // Rejects a null file, a directory, a missing file or a name without the REU extension
        // before touching the share directory.
        if (file == null || !file.isFile() || !FileExtension.REU.matchExtension(file.getName())) {
            return false;
        }
        InputStream in = null;
        try {
            // The directory is created first so the write below has a target on a fresh workspace.
            ResourceIOUtils.createDirectory(SHARE_DIR);
            in = new FileInputStream(file);
            // The file keeps its own name inside the share directory.
            ResourceIOUtils.write(StableUtils.pathJoin(SHARE_DIR, file.getName()), in);
            return true;
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        } finally {
            // Runs on both success and failure, so the input stream is closed either way.
            ResourceIOUtils.close(in);
        }
    }

    /**
     * 删除共享目录下名为 fileName(可不带后缀)的可复用组件文件
     */
    @Override
    public boolean removeREUFilesByName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return false;
        }
        // A name without the suffix gets it added, so "a" and "a" plus the REU suffix remove the
        // same file.
        String name = FileExtension.REU.matchExtension(fileName) ? fileName : fileName + FileExtension.REU.getSuffix();
        String path = StableUtils.pathJoin(SHARE_DIR, name);
        // A missing file gives false without calling delete.
        return ResourceIOUtils.exist(path) && ResourceIOUtils.delete(path);
    }

    @Override
    public String getSharePath() {
        // Unlike the other share-directory methods, this returns the path joined onto the
        // workspace path.
        return StableUtils.pathJoin(WorkContext.getCurrent().getPath(), SHARE_DIR);
    }

    /**
     * @return 每个插件一项: 插件 id, 版本, 是否运行, 是否出错
     */
    @Override
    public JSONArray getPluginStatus() {
        JSONArray status = new JSONArray();
        for (PluginContext context : PluginManager.getContexts()) {
            try {
                JSONObject item = new JSONObject();
                item.put("id", context.getMarker().getPluginID());
                item.put("version", context.getMarker().getVersion());
                item.put("running", context.isRunning());
                item.put("error", context.isError());
                status.put(item);
            } catch (Exception e) {
                // A plugin whose details cannot be read is logged and left out, so the array can
                // be shorter than the plugin list.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        return status;
    }

    @Override
    public String getDefaultSolutionTip() {
        // Returns the internationalization key, not the translated text.
        return DEFAULT_SOLUTION_TIP;
    }

    /**
     * @return 工作目录(WEB-INF)的上一级目录
     */
    @Override
    public String getWebRootPath() {
        // A workspace path with no parent gives an empty string instead of null.
        String parent = new File(WorkContext.getCurrent().getPath()).getParent();
        return parent == null ? StringUtils.EMPTY : parent;
    }

    @Override
    public boolean writeSvgFile(SvgProvider svgContent) {
        if (svgContent == null || StringUtils.isEmpty(svgContent.getFilePath())) {
            return false;
        }
        // A missing content is written as an empty file. Text is encoded as UTF-8.
        String content = svgContent.getContent() == null ? StringUtils.EMPTY : svgContent.getContent();
        return ResourceIOUtils.tryWrite(svgContent.getFilePath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return 目录下 svg 文件的路径(相对工作目录)
     */
    @Override
    public String[] readPathSvgFiles(String svgFilePath) {
        if (svgFilePath == null || !ResourceIOUtils.isDirectoryExist(svgFilePath)) {
            return new String[0];
        }
        List<String> result = new ArrayList<String>();
        for (String name : ResourceIOUtils.list(svgFilePath)) {
            if (FileExtension.SVG.matchExtension(name)) {
                // Unlike loadREUFile, this returns paths joined onto the given directory, not bare
                // names.
                result.add(StableUtils.pathJoin(svgFilePath, name));
            }
        }
        return result.toArray(new String[0]);
    }

    /**
     * 本地工作空间中只有当前设计者自己, 模板不被他人锁定, 没有要删除的锁信息
     */
    @Override
    public void unlockTemplate(String filePath) {
        FineLoggerFactory.getLogger().debug("No template lock in local workspace: " + filePath);
    }

    /**
     * 本地工作空间中模板不被他人锁定
     */
    @Override
    public boolean fileLocked(String filePath) {
        return false;
    }

    @Override
    public String getAppName() {
        return ProductConstants.getWebAppName();
    }

    @Override
    public String getDesignerVersion() {
        return ProductConstants.DESIGNER_VERSION;
    }

    @Override
    public boolean isWarDeploy() {
        return WorkContext.getCurrent().isWarDeploy();
    }
}
