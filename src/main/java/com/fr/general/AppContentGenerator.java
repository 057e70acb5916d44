/*
 * Builds and caches a short hex-encoded fingerprint of the .cpt and .frm files under the
 * workspace's reportlets directory. A recursive scan collects each file's name and at most one
 * character from its content, and sums file sizes. Characters of the collected text are then
 * sampled by repeated halving, the size total is appended, and DesUtils.encodeWithHex encodes the
 * result. The static cache is reset to null every two days by a timer that a servlet listener
 * starts and stops.
 */
package com.fr.general;

import com.fr.cache.list.IntList;
import com.fr.concurrent.NamedThreadFactory;
import com.fr.log.FineLoggerFactory;
import com.fr.module.ModuleContext;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.workspace.WorkContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppContentGenerator {

	private static final int THIRTY = 30;
	private static final int TWO = 2;
	private static final int THIRD = 3;
	private static final int ITEARTOR_TIMES = 4;
	private static final int PROJECT_CONTENT_SIZE = 24;

	/**
	 * Created lazily by initTimer and set back to null on servlet stop, so a later start creates a
	 * fresh executor.
	 */
	private static ScheduledExecutorService SCHEDULE_GENERATE_APPCONTENT;

	private static void initTimer() {
		if(SCHEDULE_GENERATE_APPCONTENT != null) {
			return;
		}
		SCHEDULE_GENERATE_APPCONTENT = ModuleContext.getExecutor().newSingleThreadScheduledExecutor(new NamedThreadFactory("SCHEDULE_GENERATE_APPCONTENT"));
		// First runs two days after start, then every two days; clearing the cache makes the next
		// generateAppContent rebuild it.
		SCHEDULE_GENERATE_APPCONTENT.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				app_content = null;
			}
		}, TWO, TWO, TimeUnit.DAYS);
	}

	private static String app_content;

	public static String generateAppContent() {
		// If building fails, initAppContent only logs and the field stays null, so this returns
		// null and the next call tries again.
		if (app_content != null) {
			return app_content;
		}
		initAppContent();
		return app_content;
	}

	private static void initAppContent() {
		String reportlets = getReportletsPath();
		try {
			ContentInfo info = new ContentInfo();
			initProjectContentStr(reportlets, info);
			// Content shorter than 24 characters yields an empty sample, leaving only the size
			// total to be encoded.
			String tempStr =  getReduceProjectContentStr(info.getContent());
			tempStr += info.getTotalSize();
			app_content = DesUtils.encodeWithHex(tempStr);
		} catch (Exception e) {
			FineLoggerFactory.getLogger().error(e.getMessage(), e);
		}
	}

	public static String getReportletsPath() {
		return StableUtils.pathJoin(WorkContext.getCurrent().getPath(), "reportlets");
	}

	/**
	 * @param path 模板路径
	 * @param info 模板信息
	 */
	private static void initProjectContentStr(String path, ContentInfo info) throws Exception {
		File[] files = new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String fileName = file.getName();
			// Descends depth first; listFiles returns null for a missing or unreadable directory,
			// which ends that branch.
			if (file.isDirectory()) {
				initProjectContentStr(file.getAbsolutePath(), info);
			}
			if (file.isFile()) {
				appendFileContent(fileName, info, file);
			}
		}
	}

	public static boolean invalidSuffix(String fileName) {
		return !fileName.endsWith(".cpt") && !fileName.endsWith(".frm");
	}

	private static void appendFileContent(String fileName, ContentInfo info, File file) throws Exception {
		if (invalidSuffix(fileName)) {
			return;
		}
		info.append(fileName);
		info.add(file.length());

		String resultStr = getTheAppointedStr(file);
		if (StringUtils.isNotEmpty(resultStr)) {
			info.append(resultStr);
		}
	}

	private static String getTheAppointedStr(File file) throws Exception {
		InputStreamReader in = new InputStreamReader(new FileInputStream(file));
		BufferedReader bufferedReader = new BufferedReader(in);
		String lineStr = "";
		String resultStr = "";
		int lineCount = 0;
		try {
			while ((lineStr = bufferedReader.readLine()) != null) {
				if (++lineCount < THIRTY) {
					continue;
				}
				int len = Math.min(lineStr.length(), THIRD);
				if (len > 0) {
					resultStr = String.valueOf(lineStr.charAt(len - 1));
					break;
				}
			}
		} finally {
			bufferedReader.close();
			in.close();
		}
		return resultStr;
	}

	/**
	 * @param start    将传入的字符串做二分处理，截取start位置
	 * @param end      将传入的字符串做二分处理，截取end位置
	 * @param iterator 截取位置信息的容器
	 * @param time     函数进行递归调用的次数
	 */
	public static void getStrPositions(int start, int end, IntList iterator, int time) {
		// Stops after four levels, so each top-level call adds twelve positions: each midpoint and
		// its two neighbours, recursing into the left half only.
		if (time != ITEARTOR_TIMES) {
			time = time + 1;
			int index = (start + end) / 2;
			iterator.add(index);
			iterator.add(index - 1);
			iterator.add(index + 1);
			getStrPositions(start, index, iterator, time);
		}
	}

	/**
	 * 将传入的application及项目整体内容转成尽力得到的会被修改的字符
	 */
	public static String getReduceProjectContentStr(String projectContentStr) {
		StringBuffer result = new StringBuffer();
		IntList iterator = new IntList();
		int strLength = projectContentStr.length();
		if (strLength < PROJECT_CONTENT_SIZE) {
			return result.toString();
		}
		
		// For length 100 the middle is 50: the first call adds 25, 24, 26, 12, 11, 13, 6, 5, 7, 3,
		// 2, 4 and the second 75, 74, 76, 62, 61, 63, 56, 55, 57, 53, 52, 54, giving 24 characters
		// in that order.
		int middle = strLength / 2;
		int time = 0;
		// 取中间字符的左右字符
		getStrPositions(0, middle, iterator, time);
		getStrPositions(middle, strLength, iterator, time);
		for (int i =0; i < iterator.size(); i++){
			result.append(String.valueOf(projectContentStr.charAt(iterator.get(i))));
		}
		return result.toString();
	}

	/**
	 * Accumulates the collected text and the summed byte length of matched files during one scan.
	 */
	private static class ContentInfo {
		private StringBuffer content;
		private long totalSize;

		public ContentInfo() {
			content = new StringBuffer();
			totalSize = 0;
		}

		public String getContent() {
			return content.toString();
		}

		public long getTotalSize() {
			return totalSize;
		}

		public void append(String s) {
			content.append(s);
		}

		public void add(long limit) {
			totalSize += limit;
		}

	}

	static {
		ServletContext.addServletContextListener(new ServletContextAdapter() {

			@Override
			public void onServletStop() {
				if (SCHEDULE_GENERATE_APPCONTENT != null) {
					SCHEDULE_GENERATE_APPCONTENT.shutdown();
					SCHEDULE_GENERATE_APPCONTENT = null;
				}
			}

			@Override
			public void onServletStart() {
				initTimer();
			}
		});
	}
}
