/*
 * Holds one running pool's state: its PoolBean settings, an instance id, its executor, and a load
 * flag that starts true.
 */
package com.bravotor.framework.core.thread;

import com.bravotor.framework.core.thread.bean.PoolBean;

import java.util.concurrent.ExecutorService;

public class ThreadRuntime {
	private PoolBean poolBean = null;
	private String instId = null;
	private ExecutorService threadPool = null;
	private boolean needLoadThreadFromDB = true;
}
