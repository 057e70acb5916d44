package com.fr.cache;

import com.fr.cache.concept.AttachmentFileProvider;
import com.fr.cache.store.AttachmentStore;
import com.fr.cache.strategy.AttachmentCleanStrategy;
import com.fr.cache.strategy.LocalCleanStrategy;
import com.fr.cache.type.AttachmentScope;
import com.fr.stable.StringUtils;

import java.util.List;

/**
 * Static facade over the store chosen once by StoreSelector when this class loads; a later
 * StoreSelector.set does not affect it.
 */
public class AttachmentSource {

    private static AttachmentStore store;

    private static AttachmentCleanStrategy cleanStrategy;

    static {
        store = StoreSelector.select();
    }

    /**
     * Checks if attachment for a given id exists.
     *
     * @param id
     * @return true if object exists.
     */
    public static boolean hasAttachment(String id) {
        return store.hasAttachment(id);
    }

    /**
     * Puts an attachment into the store under the given id.
     *
     * @param id
     * @param value
     */
    public static void putAttachment(String id, Attachment value) {
        store.putAttachment(id, value);
    }

    /**
     * Puts a delegate attachment into the store under the given id.
     *
     * @param id
     * @param value
     */
    public static void putDelegateAttachment(String id, Attachment value) {
        store.putDelegateAttachment(id, value);
    }


    /**
     * Gets an attachment element from the cache, provided its id.
     *
     * @param id
     * @return the Attachment object
     */
    public static Attachment getAttachment(String id) {
        // Null or empty ids return null before the store is consulted.
        if (StringUtils.isEmpty(id)) {
            return null;
        }

        Attachment att = store.getAttachment(id);
        if (att == null) {
            // On a cache miss the id is used directly as a file name, so ids with path separators,
            // NUL or dot segments are refused to keep lookups inside the repository.
            if (!isPlainFileName(id)) {
                return null;
            }
            // setFileName below fills in the repository, so the nulls passed here never reach a
            // lookup.
            AttachmentFileBase base = new AttachmentFileBase(null, null);
            base.setFileName(id);
            String repository = base.getRepository();
            // getRepo yields DEFAULT_REPO, or DEFAULT_REPO/HOLDER for a name containing HOLDER; only
            // the latter is rebuilt as a HOLDER attachment.
            if (!repository.equals(AttachmentFileProvider.DEFAULT_REPO) && repository.contains(AttachmentScope.HOLDER.getValue())) {
                att = new Attachment(id, null, null, base, AttachmentScope.HOLDER);
            } else {
                att = new Attachment(id, null, null, base, AttachmentScope.DEFAULT);
            }
            // The rebuilt attachment is cached, so later lookups skip the file-name path.
            putAttachment(id, att);
        }
        return att;
    }

    private static boolean isPlainFileName(String id) {
        return id.indexOf('/') == -1 && id.indexOf('\\') == -1 && id.indexOf('\0') == -1
                && !".".equals(id) && !"..".equals(id);
    }

    /**
     * Removes the element which maps to the key.
     *
     * @param id
     */
    public static void removeAttachment(String id) {
        store.removeAttachment(id);
    }


    /**
     * 删除Attachments ids
     *
     * @param ids Attachment id {@link List} collection.
     */
    public static void removeAttachments(List<String> ids) {
        // The clean strategy is created lazily; setCleanStrategy must be called before the first
        // removal to use anything other than local file deletion.
        if (cleanStrategy == null) {
            // 默认采用删除本地文件的方式进行清理,若使用其它策略 需要在使用前显示设置
            cleanStrategy = LocalCleanStrategy.getStrategy();
        }
        cleanStrategy.removeAttachments(ids);
    }

    /**
     * 设置清理策略
     *
     * @param strategy 清理策略
     */
    public static void setCleanStrategy(AttachmentCleanStrategy strategy) {
        cleanStrategy = strategy;
    }

    public static int removeAllAttach() {
        return store.removeAllAttach();
    }
}
