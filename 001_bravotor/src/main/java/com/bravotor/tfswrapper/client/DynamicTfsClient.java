/*
 * Builds a TFS file client whose settings come from a configuration center, read once in the
 * constructor: a global entry (id tfsConfig, group tfsClient) and a per-application entry whose id
 * is the global id plus "_" and the app key. Each setting is looked up in the app config first and
 * then in the global config. init() checks the identifying fields and then creates the
 * DefaultTfsManager. Every put, get and delete call is passed straight to that manager, so init()
 * must run first. destroy() releases the manager and clears the reference.
 */
package com.bravotor.tfswrapper.client;

import com.taobao.common.tfs.impl.DefaultTfsManager;
import com.bravotor.configkeeper.utils.StringUtils;
import com.bravotor.framework.core.util.CKUtils;
import com.bravotor.tfswrapper.client.image.Resolution;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 带获取动态配置特性的Tfs客户端 期望在bean中给出唯一标识APPKEY，以获取对应不同应用的配置，bean示例如下(spring配置文件中)：
 * 
 * <pre>
 * &lt;bean class=&quot;...DynamicTfsClient&quot;&gt;
 *    &lt;constructor-arg value=&quot;app1&quot; /&gt;
 * &lt;/bean&gt;
 * </pre>
 * 
 * 上述例子中，将带上'app1'这个信息，以在配置管理中心中获取到app1所需要的动态配置
 */
public class DynamicTfsClient implements TfsClient {

	private static final Log log = LogFactory.getLog(DynamicTfsClient.class);

	/**
	 * 配置中心中TFS Global Configuration的id
	 */
	private static final String DEFAULT_TFSCONFIG_ID = "tfsConfig";
	private static final String DEFAULT_TFSCONFIG_GROUP = "tfsClient";

	private String tfsConfigId = DEFAULT_TFSCONFIG_ID;
	private String tfsConfigGroup = DEFAULT_TFSCONFIG_GROUP;

	/**
	 * Derived once in the constructor, so later calls to setTfsConfigId or setAppKey do not change
	 * it.
	 */
	private String tfsAppConfigId;
	private String tfsAppConfigGroup = DEFAULT_TFSCONFIG_GROUP;
	private String appKey;

	/**
	 * Null until init() and again after destroy().
	 */
	private DefaultTfsManager tfsManager;
	// 未取得(或无法转换)的配置为空配置：各项取全局配置或TfsManager的默认值
	private TfsClientConfig tfsGlobalClientConfig = new TfsClientConfig();
	private TfsClientConfig tfsAppClientConfig = new TfsClientConfig();

	/**
	 * Null until init(); afterwards a parsed list or an empty list, never null.
	 */
	private List<Resolution> autoScaleImgResolutions;

	/**
	 * An empty or unparseable global entry returns early, so the app entry is then never read and
	 * both configs keep their empty defaults.
	 */
	public DynamicTfsClient(final String appKey) {
		this.appKey = appKey;
		// The setters have not run yet, so the default id is always used here: appKey "app1" gives
		// "tfsConfig_app1".
		tfsAppConfigId = tfsConfigId + "_" + appKey;
		final String configGrobal = CKUtils.getValue(tfsConfigId, tfsConfigGroup);
		if (!StringUtils.hasText(configGrobal)) {
			log.warn("Receive empty tfs global config");
			return;
		}
		Properties props = Utils.toProperties(configGrobal);
		if (props == null || props.isEmpty()) {
			log.warn("Receive illegal tfs global config:" + configGrobal);
			return;
		} else {
			// If conversion throws, the error is only logged and the empty global config stays;
			// the app entry is still read.
			try {
				tfsGlobalClientConfig = TfsClientConfig.toConfig(props);
			} catch (final Exception e) {
				log.error("error occur when set tfs global props", e);
			}
		}
		final String configApp = CKUtils.getValue(tfsAppConfigId, tfsAppConfigGroup);
		if (!StringUtils.hasText(configApp)) {
			log.warn("Receive empty tfs app config");
			return;
		} else {
			props = Utils.toProperties(configApp);
			if (props == null || props.isEmpty()) {
				log.warn("Receive illgegal tfs app config:" + configApp);
				return;
			}
			try {
				tfsAppClientConfig = TfsClientConfig.toConfig(props);
			} catch (final Exception e) {
				log.error("error occur when reset tfs app props", e);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#init()
	 */
	public DynamicTfsClient init() {
		// Field checks come first, so a missing key fails before any manager is created.
		checkField();
		initTfsClient();
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#destroy()
	 */
	public void destroy() {
		tfsManager.destroy();
		// Cleared so that a later init() builds a fresh manager instead of returning early.
		tfsManager = null;
	}

	/**
	 * The app value wins only when it has text; the result is trimmed, and null means neither
	 * config has a value.
	 */
	String getMasterIp() {
		if (StringUtils.hasText(tfsAppClientConfig.getMasterIp())) {
			return tfsAppClientConfig.getMasterIp().trim();
		} else if (StringUtils.hasText(tfsGlobalClientConfig.getMasterIp())) {
			return tfsGlobalClientConfig.getMasterIp().trim();
		}
		return null;
	}

	/**
	 * Unlike the string settings, the fallback here depends only on null: any non-null app value
	 * is used.
	 */
	Character getTfsClusterIndex() {
		final Character tfsClusterIndex = tfsAppClientConfig.getTfsClusterIndex();
		if (tfsClusterIndex == null) {
			return tfsGlobalClientConfig.getTfsClusterIndex();
		} else {
			return tfsClusterIndex;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#getAccessLocalAddress()
	 */
	public String getAccessLocalAddress() {
		if (StringUtils.hasText(tfsAppClientConfig.getAccessLocalAddress())) {
			return tfsAppClientConfig.getAccessLocalAddress().trim();
		} else if (StringUtils.hasText(tfsGlobalClientConfig.getAccessLocalAddress())) {
			return tfsGlobalClientConfig.getAccessLocalAddress().trim();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#getAccessDomainAddress()
	 */
	public String getAccessDomainAddress() {
		if (StringUtils.hasText(tfsAppClientConfig.getAccessDomainAddress())) {
			return tfsAppClientConfig.getAccessDomainAddress().trim();
		} else if (StringUtils.hasText(tfsGlobalClientConfig.getAccessDomainAddress())) {
			return tfsGlobalClientConfig.getAccessDomainAddress().trim();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#getAutoScaleImgResolutions()
	 */
	public List<Resolution> getAutoScaleImgResolutions() {
		return autoScaleImgResolutions;
	}

	private void initTfsClient() {
		// Repeated init() calls keep the first manager and do not reread or reparse anything.
		if (tfsManager != null) {
			return;
		}
		tfsManager = new DefaultTfsManager();
		final Character tfsClusterIndex = getTfsClusterIndex();
		if (tfsClusterIndex != null) {
			tfsManager.setTfsClusterIndex(tfsClusterIndex);
		}
		// Timeout and cache limits come only from the app config; when it leaves them unset, the
		// manager's own defaults apply.
		if (tfsAppClientConfig.getTimeout() != null) {
			tfsManager.setTimeout(tfsAppClientConfig.getTimeout());
		}
		if (tfsAppClientConfig.getMaxCacheItemCount() != null) {
			tfsManager.setMaxCacheItemCount(tfsAppClientConfig.getMaxCacheItemCount());
		}
		if (tfsAppClientConfig.getMaxCacheTime() != null) {
			tfsManager.setMaxCacheTime(tfsAppClientConfig.getMaxCacheTime());
		}

		// Example: "200x100.jpg,50X50" gives 200×100 with suffix "jpg" and 50×50 with no suffix.
		// The first entry splits at the '.' (index 7), and its upper-cased "200X100" splits on
		// "X".
		if (StringUtils.hasText(tfsAppClientConfig.getAutoScaleImgResolutions())) {
			final List<Resolution> resolutions = new ArrayList<Resolution>();
			// entries look like "WIDTHxHEIGHT" with an optional ".suffix", separated by commas
			final String[] texts = tfsAppClientConfig.getAutoScaleImgResolutions().trim().split(",");
			for (final String text : texts) {
				final int index = text.indexOf('.');
				String suffix;
				String[] wh;
				if (index == -1) {
					suffix = null;
					wh = text.toUpperCase().split("X");
				} else {
					suffix = text.substring(index + 1);
					wh = text.substring(0, index).toUpperCase().split("X");
				}
				// "200" gives one part and "200x" also gives one, because split drops trailing
				// empty strings; both are rejected.
				if (wh.length != 2) {
					throw new TfsInitRuntimeException("Invalid Resolution[" + text + "]");
				}
				final Resolution resolution = new Resolution();
				resolution.setWidth(Integer.parseInt(wh[0]));
				resolution.setHeight(Integer.parseInt(wh[1]));
				resolution.setSuffix(suffix);
				resolutions.add(resolution);
			}
			autoScaleImgResolutions = resolutions;
		} else {
			autoScaleImgResolutions = Collections.emptyList();
		}
		// Checked after the resolutions are parsed, so a bad resolution list is reported before a
		// missing master IP.
		final String masterIp = getMasterIp();
		if (StringUtils.hasText(masterIp)) {
			tfsManager.setMasterIP(masterIp);
		} else {
			throw new TfsInitRuntimeException("Empty tfs masterIp");
		}
	}

	/**
	 * The checks run in a fixed order, and only the first empty field is reported.
	 */
	private void checkField() {
		if (!StringUtils.hasText(appKey)) {
			throw new TfsInitRuntimeException("Empty tfs appKey");
		} else if (!StringUtils.hasText(tfsConfigId)) {
			throw new TfsInitRuntimeException("Empty tfsConfigId");
		} else if (!StringUtils.hasText(tfsConfigGroup)) {
			throw new TfsInitRuntimeException("Empty tfsConfigGroup ");
		} else if (!StringUtils.hasText(tfsAppConfigId)) {
			throw new TfsInitRuntimeException("Empty tfsAppConfigId ");
		} else if (!StringUtils.hasText(tfsAppConfigGroup)) {
			throw new TfsInitRuntimeException("Empty tfsAppConfigGroup ");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#putFile(java.lang.String,
	 * java.lang.String)
	 */
	public String putFile(final String localFileName, final String tfsSuffix) {
		// Passes null as the TFS name, so the manager assigns one; the returned string is whatever
		// saveFile returns.
		return tfsManager.saveFile(localFileName, null, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#putFile(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public String putFile(final String localFileName, final String tfsFileName, final String tfsSuffix) {
		return tfsManager.saveFile(localFileName, tfsFileName, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#putFile(byte[],
	 * java.lang.String)
	 */
	public String putFile(final byte[] data, final String tfsSuffix) {
		return tfsManager.saveFile(data, null, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#putFile(byte[],
	 * java.lang.String, java.lang.String)
	 */
	public String putFile(final byte[] data, final String tfsFileName, final String tfsSuffix) {
		return tfsManager.saveFile(data, tfsFileName, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#updateOrPutFile(java.lang
	 * .String, java.lang.String, java.lang.String)
	 */
	public String updateOrPutFile(final String localFileName, final String tfsFileName, final String tfsSuffix) {
		// Makes the same call as the three-argument putFile; both update and create depend on
		// saveFile with a given name.
		return tfsManager.saveFile(localFileName, tfsFileName, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#updateOrPutFile(byte[],
	 * java.lang.String, java.lang.String)
	 */
	public String updateOrPutFile(final byte[] data, final String tfsFileName, final String tfsSuffix) {
		// Identical to the byte-array putFile that takes a name.
		return tfsManager.saveFile(data, tfsFileName, tfsSuffix);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#getFile(java.lang.String,
	 * java.lang.String, java.io.OutputStream)
	 */
	public boolean getFile(final String tfsFileName, final String tfsSuffix, final OutputStream out) {
		return tfsManager.fetchFile(tfsFileName, tfsSuffix, out);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#getFile(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	public boolean getFile(final String tfsFileName, final String tfsSuffix, final String localFileName) {
		return tfsManager.fetchFile(tfsFileName, tfsSuffix, localFileName);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.bravotor.tfswrapper.client.TfsClient#getFileAsBytes(java.lang.String,
	 * java.lang.String)
	 */
	public byte[] getFileAsBytes(final String tfsFileName, final String tfsSuffix) {
		// Buffers the whole file in memory. A null return means the fetch failed, which keeps it
		// distinct from an existing empty file that yields a zero-length array.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final boolean result = getFile(tfsFileName, tfsSuffix, out);
		if (!result) {
			return null;
		}
		return out.toByteArray();
	}

	/*
	 * (non-Javadoc)
	 * @see com.bravotor.tfswrapper.client.TfsClient#deleteFile(java.lang.String,
	 * java.lang.String)
	 */
	public boolean deleteFile(final String tfsFileName, final String tfsSuffix) {
		// Returns the manager's unlinkFile result directly.
		return tfsManager.unlinkFile(tfsFileName, tfsSuffix);
	}

	/**
	 * Affects only checkField: the config was already read in the constructor, and tfsAppConfigId
	 * is not recomputed.
	 */
	public void setTfsConfigId(final String tfsConfigId) {
		this.tfsConfigId = tfsConfigId;
	}

	public void setTfsConfigGroup(final String tfsConfigGroup) {
		this.tfsConfigGroup = tfsConfigGroup;
	}

	/**
	 * Only checkField sees the new key; the app config id keeps the key given to the constructor.
	 */
	public void setAppKey(final String appKey) {
		this.appKey = appKey;
	}

}
