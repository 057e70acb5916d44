/*
 * Encrypts and decrypts template XML content (.cpt and .frm) with a key cached in the static field
 * KEY. The key is loaded at class initialization and reloaded after every workspace switch. It
 * comes from the license item first and from the workspace file resources/encryption.key second.
 * Encrypted content is the DES output with XML_TAG prefixed; decoding strips every occurrence of
 * the tag before decrypting. The stream methods buffer the whole content as a UTF-8 string, and
 * the file methods rewrite files in place, applied recursively by the folder walks. setKEY
 * replaces the cached key and writes or deletes the key file.
 */
package com.fr.base.io;

import com.fr.base.Utils;
import com.fr.event.Event;
import com.fr.event.EventDispatcher;
import com.fr.event.Listener;
import com.fr.general.ComparatorUtils;
import com.fr.general.DesUtils;
import com.fr.locale.InterProviderFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.regist.FRCoreContext;
import com.fr.regist.LicenseItem;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;
import com.fr.workspace.Workspace;
import com.fr.workspace.WorkspaceEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * 模板加密相关的工具类
 */
public class XMLEncryptUtils {
    /*
        <FREncrypted>标识符加密前缀
     */
    public static final String XML_TAG = "<FREncrypted>";
    /*
        密钥存放的文件名
     */
    public static final String KEY_NAME = "encryption.key";

    /*
        缓存的密钥
     */
    private static XMLEncryptKey KEY;

    static {
        // readKey assigns KEY on every path, failure included, so the field is set before any
        // public method dereferences it.
        readKey();
        // 切换工作目录后重新读取密钥
        EventDispatcher.listen(WorkspaceEvent.AfterSwitch, new Listener<Workspace>() {
            @Override
            public void on(Event event, Workspace param) {
                // Reloading here makes KEY follow the new workspace's license and key file instead
                // of keeping the previous one.
                readKey();
            }
        });
    }

    /**
     * 加密密钥
     *
     * @return 密钥不为空则返回 true
     */
    public static boolean isCptEncoded() {
        // An empty key string means no encryption is configured; every encode and decode method
        // below checks the same condition.
        return StringUtils.isNotEmpty(KEY.toString());
    }


    /**
     * 校验密钥是否正确
     *
     * @param password 设计器端用户输入的密钥
     * @return 是否正确
     */
    public static boolean checkVaild(String password) {
        // The input is run through passwordDecode before comparing, so callers pass the encoded
        // form and not plain text.
        return ComparatorUtils.equals(CodeUtils.passwordDecode(password), KEY.toString());
    }

    /**
     * A non-empty license key wins, and the second argument records whether the local file holds
     * the same value. For example, license "k" and local "k" give matched true. With an empty
     * license key, the local key is used and marked matched. Any exception, including one from the
     * local read when the license has a key, leaves the no-argument XMLEncryptKey.
     */
    private static void readKey(){
        try {
            //先从lic中读key值
            String licKey = readKeyFromLic();
            //在从工作区中读key值
            String localKey = readKeyFromLocal();
            if (StringUtils.isEmpty(licKey)){
                KEY = new XMLEncryptKey(localKey, true);
            }else {
                KEY = new XMLEncryptKey(licKey, ComparatorUtils.equals(licKey, localKey));
            }
        } catch (Exception e) {
            KEY = new XMLEncryptKey();
        }
    }

    /**
     * This is the inverse of setKEY, which stores passwordEncode of the key through the same
     * workspace resource path.
     */
    private static String readKeyFromLocal() throws Exception{
        InputStream inputStream = new ByteArrayInputStream(WorkContext.getWorkResource().readFully(StableUtils.pathJoin("resources", KEY_NAME)));
        return CodeUtils.passwordDecode(readStreamAsString(inputStream));
    }

    private static String readKeyFromLic() throws Exception{
        return FRCoreContext.getLicenseItem(LicenseItem.EncodeKey);
    }

    /**
     * 设置密钥
     *
     * @param keyValue 初次设置时或者修改时，设置的密钥
     */
    public static void setKEY(String keyValue) {
        // The cache is replaced before persisting, so the new key takes effect even if writing the
        // file fails, which is only logged.
        KEY = new XMLEncryptKey(keyValue, true);

        try{
            Workspace current = WorkContext.getCurrent();
            // An empty key removes the key file from the workspace directory on disk. A non-empty
            // key is written through the workspace resource instead.
            if (StringUtils.isEmpty(keyValue)) {
                StableUtils.deleteFile(new File(StableUtils.pathJoin(current.getPath(), "resources", KEY_NAME)));
            } else {
                //将密钥转换成输入流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // writeToOutputStream closes baos, but ByteArrayOutputStream keeps its bytes after
                // close, so toByteArray still returns the full content.
                writeToOutputStream(CodeUtils.passwordEncode(keyValue), baos);
                WorkContext.getWorkResource().write(StableUtils.pathJoin("resources", KEY_NAME), baos.toByteArray());
            }
        } catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    /**
     * 密钥
     *
     * @return 明文密钥
     */
    public static String getKEY() {
        return KEY.toString();
    }

    /**
     * 返回Reportlets文件夹
     *
     * @return reportlets文件夹对象
     */
    public static File getReportletFolder() {
        // Resolves the reportlets directory under the current workspace path, the usual root for
        // encodeAllFile and decodeAllFile.
        return new File(StableUtils.pathJoin(WorkContext.getCurrent().getPath(), "reportlets"));
    }

    /**
     * 遍历所有的模板文件,cpt和frm
     *
     * @param folder 遍历的根文件夹
     */
    public static void encodeAllFile(File folder) {
        // listFiles returns null for a non-directory or on an I/O error, and that ends this branch
        // of the recursion quietly.
        File[] tp = folder.listFiles();
        if (tp == null) {
            return;
        }
        for (int i = 0; i < tp.length; i++) {
            if (tp[i].isDirectory()) {
                encodeAllFile(tp[i]);
            } else if (tp[i].getName().endsWith(".cpt") || tp[i].getName().endsWith(".frm")) {
                // The suffix match is case-sensitive, so only names ending exactly in .cpt or .frm
                // are encrypted.
                encodeSingleFile(tp[i]);
            }
        }
    }

    /**
     * 遍历所有的模板文件,cpt和frm
     *
     * @param folder 遍历的根文件夹
     */
    public static void decodeAllFile(File folder) {
        // The same walk as encodeAllFile, applying decodeSingleFile to each matching template.
        File[] tp = folder.listFiles();
        if (tp == null) {
            return;
        }
        for (int i = 0; i < tp.length; i++) {
            if (tp[i].isDirectory()) {
                decodeAllFile(tp[i]);
            } else if (tp[i].getName().endsWith(".cpt") || tp[i].getName().endsWith(".frm")) {
                decodeSingleFile(tp[i]);
            }
        }
    }

    /**
     * 解压单个文件
     *
     * @param file 文件
     */
    public static void decodeSingleFile(File file) {
        // A missing file reads as "", which has no tag, so the method returns without writing.
        String inputStr = readFileAsString(file);
        String deal = null;
        // A file is decrypted only when it carries the tag and a key is configured; anything else
        // leaves it untouched.
        if (inputStr.indexOf(XML_TAG) != -1 && !StringUtils.isEmpty(KEY.toString())) {
            //证明是被加密过的
            String old = inputStr.replaceAll(XML_TAG, "");
            deal = DesUtils.getDecString(old, KEY.toString());
        } else {
            return;
        }
        //把解压的内容写入文件
        writeToFile(deal, file);
    }

    /**
     * 解密输入流
     *
     * @param inputStream inputStream
     * @return inputStream
     */
    public static InputStream decodeInputStream(InputStream inputStream) {
        // With no key, the caller's stream is returned unread.
        try {
            if (StringUtils.isEmpty(KEY.toString())) {
                return inputStream;
            }
            String inputStr = readStreamAsString(inputStream);
            // Untagged content under a key matched in the license is plaintext and is re-wrapped,
            // because the original stream has been consumed. Untagged content under an unmatched
            // key still goes through decryption below.
            if (inputStr.indexOf(XML_TAG) == -1 && KEY.isMatchedInlic()) {
                return new ByteArrayInputStream(inputStr.getBytes("UTF-8"));
            }
            String old = inputStr.replaceAll(XML_TAG, "");
            String deal = DesUtils.getDecString(old, KEY.toString());
            return new ByteArrayInputStream(deal.getBytes("UTF-8"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Engine_Report_ECP_Decode_Failed") + e.getMessage());
        }
        return inputStream;
    }

    /**
     * 加密输入流
     *
     * @param inputStream inputStream
     * @return inputStream
     */
    public static InputStream encodeInputStream(InputStream inputStream) {
        try {
            if (StringUtils.isEmpty(KEY.toString())) {
                return inputStream;
            }
            String inputStr = readStreamAsString(inputStream);
            String deal = null;
            // Tagged content, or a key not matched in the license, returns the content re-wrapped
            // without encrypting.
            if (inputStr.indexOf(XML_TAG) != -1 || !KEY.isMatchedInlic()) {
                //已经被加密过直接返回
                return new ByteArrayInputStream(inputStr.getBytes("UTF-8"));
            }
            // The tag is prepended so that decodeInputStream and decodeSingleFile can later
            // recognize this output as encrypted.
            deal = XML_TAG + DesUtils.getEncString(inputStr, KEY.toString());
            return new ByteArrayInputStream(deal.getBytes("UTF-8"));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(InterProviderFactory.getProvider().getLocText("Fine-Engine_ECP_Encode_Failed") + e.getMessage());
        }
        return inputStream;
    }

    /**
     * 加密单个文件
     *
     * @param file 文件
     */
    public static void encodeSingleFile(File file) {
        String inputStr = readFileAsString(file);
        String deal = null;
        // Unlike encodeInputStream, this does not consult isMatchedInlic; only the tag and an
        // empty key stop encryption.
        if (inputStr.indexOf(XML_TAG) != -1 || StringUtils.isEmpty(KEY.toString())) {
            //已经被加密过直接返回
            return;
        }
        deal = XML_TAG + DesUtils.getEncString(inputStr, KEY.toString());
        writeToFile(deal, file);
    }

    /**
     * Writes the content as UTF-8 and closes os on every path, so callers must pass a stream they
     * do not reuse.
     */
    private static void writeToOutputStream(String content, OutputStream os) {
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            out.write(content);
            out.flush();
            out.close();
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            try {
                os.close();
            } catch (IOException e) {
            }
        }

    }

    /**
     * Opening a FileOutputStream truncates the file. If opening fails, nothing is written and no
     * error is logged.
     */
    private static void writeToFile(String content, File file) {
        try {
            writeToOutputStream(content, new FileOutputStream(file));
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * A missing file is logged and read as "", so callers see content without the tag.
     */
    private static String readFileAsString(File file) {
        try {
            return readStreamAsString(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * The whole stream is read as UTF-8, and "" is returned if that encoding is reported as
     * unsupported.
     */
    private static String readStreamAsString(InputStream is) {
        try {
            return Utils.inputStream2String(is, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return "";
    }
}
