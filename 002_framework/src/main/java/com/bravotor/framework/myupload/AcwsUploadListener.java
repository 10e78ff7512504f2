/*
 * Tracks file-upload progress in the HTTP session so other requests can poll or cancel it. The
 * state is one HashMap per upload, stored under "PROGRESS_" plus the request's uploadId parameter.
 * initProgressInfo creates it, the commons-fileupload parser feeds it through update as bytes
 * arrive, and the static helpers read, format, change, cancel and remove it. Cancelling writes a
 * message under CANCEL; the next update or setProgreceeInfo call on that map then throws
 * BusinessException carrying that message.
 */
package com.bravotor.framework.myupload;

import com.bravotor.framework.core.BusinessException;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class AcwsUploadListener implements ProgressListener {

    /**
     * The SHOW_ keys hold readable strings built by getProgressInfo, while the V_ keys hold raw
     * byte counts and speed as Long values.
     */
    public static final String SHOW_TOTAL = "TOTAL";
    public static final String SHOW_CURRENT = "CURRENT";
    public static final String SHOW_SPEED = "SPEED";
    public static final String KEY_TOTAL = "V_TOTAL";
    public static final String KEY_CURRENT = "V_CURRENT";
    public static final String KEY_SPEED = "V_SPEED";
    public static final String KEY_INDEX = "INDEX";
    public static final String KEY_MSG = "MSG";
    public static final String KEY_TYPE = "TYPE";
    public static final String KEY_HAS_PROGRESS = "HAS_PROGRESS";
    public static final String KEY_PERCENT = "PERCENT";
    public static final String KEY_IS_END = "IS_END";
    public static final String KEY_LASTTIME = "LAST_TIME";
    public static final String KEY_CANCEL = "CANCEL";
    private static final String SESSION_ID_PREFIX = "PROGRESS_";
    private static final String REQUEST_ID_UPLOADID = "uploadId";
    /**
     * This is the same map object the constructor stored in the session, so when the session keeps
     * attributes in memory, changes made through the static helpers in other requests are seen
     * here.
     */
    HashMap<String, Object> progressInfo = null;

    /**
     * Building a listener replaces any earlier progress map for the same uploadId with fresh zero
     * values.
     */
    public AcwsUploadListener(HttpServletRequest request) {
        progressInfo = initProgressInfo(request);
    }

    public void update(long bytesRead, long contentLength, int items) {
        if (progressInfo == null)
            return;
        String cancelMsg = (String) progressInfo.get(KEY_CANCEL);
        if (StringUtils.isNotBlank(cancelMsg)) {
            progressInfo.put(KEY_IS_END, "1");
            throw new BusinessException(cancelMsg);
        }
        Long lastTime = (Long) progressInfo.get(KEY_LASTTIME);
        if (lastTime == null)
            lastTime = Long.valueOf(0L);
        long now = System.currentTimeMillis();
        progressInfo.put(KEY_LASTTIME, now);
        // The interval is measured from the LAST_TIME read before the update; when it is zero, no
        // speed is computed and the old SPEED stays.
        long time = System.currentTimeMillis() - lastTime.longValue();
        if (time != 0L) {
            Long lastBytes = (Long) progressInfo.get(KEY_CURRENT);
            if (lastBytes == null)
                lastBytes = Long.valueOf(0L);
            // bytes per second since the previous update
            long speed = (bytesRead - lastBytes.longValue()) * 1000L / time;
            progressInfo.put(KEY_SPEED, Long.valueOf(speed));
        }
        progressInfo.put(KEY_MSG, "文件正在上传中...");
        progressInfo.put(KEY_TOTAL, Long.valueOf(contentLength));
        progressInfo.put(KEY_CURRENT, Long.valueOf(bytesRead));
        progressInfo.put(KEY_INDEX, Integer.valueOf(items));
        // Integer division, so 3,000,000 of 12,000,000 bytes gives 25; an unknown length of zero
        // stores percent 0 as an Integer rather than a Long.
        if (contentLength != 0L)
            progressInfo.put(KEY_PERCENT, Long.valueOf(bytesRead * 100L
                    / contentLength));
        else
            progressInfo.put(KEY_PERCENT, Integer.valueOf(0));
        progressInfo.put(KEY_LASTTIME, Long.valueOf(System.currentTimeMillis()));
    }

    public static HashMap<String, Object> getProgressInfo(HttpServletRequest request) {
        String sessionId = SESSION_ID_PREFIX + request.getParameter(REQUEST_ID_UPLOADID);
        HttpSession session = request.getSession();
        HashMap<String, Object> progressInfo = (HashMap) session
                .getAttribute(sessionId);
        // A missing map is recreated and stored, so this never returns null, and the Long casts
        // below rely on the entries initProgressInfo sets.
        if (progressInfo == null)
            progressInfo = initProgressInfo(request);
        long bytesRead = ((Long) progressInfo.get(KEY_CURRENT)).longValue();
        long contentLength = ((Long) progressInfo.get(KEY_TOTAL)).longValue();
        long speed = ((Long) progressInfo.get(KEY_SPEED)).longValue();
        String type = (String) progressInfo.get(KEY_TYPE);
        // Only the BYTES type gets formatted sizes; byteCountToDisplaySize rounds down to whole
        // units, so 2,097,152 bytes shows as "2 MB", and the speed gets a "/S" suffix.
        if ("BYTES".equals(type)) {
            if (contentLength != 0L)
                progressInfo.put(
                        SHOW_TOTAL, FileUtils.byteCountToDisplaySize(contentLength));
            else
                progressInfo.put(SHOW_TOTAL, "(总大小计算中)");
            progressInfo.put(
                    SHOW_CURRENT, FileUtils.byteCountToDisplaySize(bytesRead));
            progressInfo.put(SHOW_SPEED, FileUtils.byteCountToDisplaySize(speed)
                    + "/S");
        }
        return progressInfo;
    }

    public static void setProgreceeInfo(HttpServletRequest request, String key,
                                        Object val) {
        HashMap<String, Object> progressInfo = getProgressInfo(request);
        if (progressInfo == null)
            return;
        String cancelMsg = (String) progressInfo.get(KEY_CANCEL);
        // A cancelled upload is removed from the session before throwing, so later polls get a new
        // zeroed map.
        if (StringUtils.isNotBlank(cancelMsg)) {
            String sessionId = SESSION_ID_PREFIX + request.getParameter(REQUEST_ID_UPLOADID);
            HttpSession session = request.getSession();
            session.removeAttribute(sessionId);
            throw new BusinessException(cancelMsg);
        } else {
            progressInfo.put(key, val);
            return;
        }
    }

    public static void cancelProgrecee(HttpServletRequest request, String msg) {
        HashMap<String, Object> progressInfo = getProgressInfo(request);
        if (progressInfo == null)
            return;
        // A default confirmation message is used when none is given, and the upload is also marked
        // as ended for pollers.
        if (StringUtils.isBlank(msg))
            msg = "您已经成功取消上传。";
        progressInfo.put(KEY_CANCEL, msg);
        progressInfo.put(KEY_IS_END, "1");
    }

    public static void endProgrecee(HttpServletRequest request) {
        setProgreceeInfo(request, KEY_IS_END, "1");
    }

    public static void distroyIfend(HttpServletRequest request) {
        String sessionId = SESSION_ID_PREFIX + request.getParameter(REQUEST_ID_UPLOADID);
        HttpSession session = request.getSession();
        HashMap<String, Object> progressInfo = getProgressInfo(request);
        // Only an ended upload is removed; if no map existed, getProgressInfo has just stored a
        // new one without IS_END, and that one stays.
        if ("1".equals(progressInfo.get(KEY_IS_END)))
            session.removeAttribute(sessionId);
    }

    public static HashMap<String, Object> initProgressInfo(HttpServletRequest request) {
        // A missing uploadId parameter gives the key "PROGRESS_null", which all such requests in
        // the session share.
        String sessionId = SESSION_ID_PREFIX + request.getParameter(REQUEST_ID_UPLOADID);
        HttpSession session = request.getSession();
        HashMap<String, Object> progressInfo = new HashMap<String, Object>();
        progressInfo.put(KEY_TYPE, "BYTES");
        progressInfo.put(KEY_HAS_PROGRESS, "1");
        progressInfo.put(KEY_MSG, "文件正在上传中...");
        progressInfo.put(KEY_TOTAL, Long.valueOf(0L));
        progressInfo.put(KEY_CURRENT, Long.valueOf(0L));
        progressInfo.put(KEY_PERCENT, Long.valueOf(0L));
        progressInfo.put(KEY_SPEED, Long.valueOf(0L));
        progressInfo.put(KEY_INDEX, Integer.valueOf(0));
        progressInfo.put(KEY_LASTTIME, Long.valueOf(System.currentTimeMillis()));
        progressInfo.put(SHOW_TOTAL, "总大小计算中");
        progressInfo.put(SHOW_CURRENT, "0 KB");
        progressInfo.put(SHOW_SPEED, "0　KB/S");
        session.setAttribute(sessionId, progressInfo);
        return progressInfo;
    }

}
