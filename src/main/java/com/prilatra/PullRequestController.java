/*
 * Keeps one ad loader per placement id in a process-wide instance created lazily with the
 * application context. getPullController with an ad count and getDLPullController create and store
 * a loader on first use. The one-argument getPullController only looks one up. Whichever loader
 * type is stored first is what every later lookup returns. Only getInstance is synchronized; the
 * map itself has no locking.
 */
package com.prilatra;

import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AdConfigManager;
import unnamed.AdUtils;
import unnamed.DLPullController;
import unnamed.NativePullController;

/**
 * 调用多种网络拉取网络广告的接口
 */
public class PullRequestController {

	public static PullRequestController instance;
	public HashMap<Integer, IFiController> controllers;
	public Context context;

	/**
	 * Creation is guarded by the class lock, and the context is used only on the first call.
	 */
	public static PullRequestController getInstance(Context context) {
		synchronized (PullRequestController.class) {
			if (instance == null) {
				instance = new PullRequestController(context.getApplicationContext());
			}
		}
		return instance;
	}

	public PullRequestController(Context context) {
		controllers = new HashMap<>();
        this.context = context;

    }

    /**
     * Shuts down every loader, then empties the map, so the next request for any placement builds
     * a fresh loader.
     */
    public void clearCache() {
		Iterator<Map.Entry<Integer, IFiController>>  it = controllers.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, IFiController> entry = it.next();
			entry.getValue().destroy();
		}
        controllers.clear();
    }

    public List<String> getAids(int placementId) {
        return AdConfigManager.getInstance(context).getAmisIds(placementId);
    }

    public IFiController getDLPullController(int placementId) {
        if (controllers.containsKey(placementId)) {
            return controllers.get(placementId);
        }
        DLPullController controller = new DLPullController(context, placementId);
        controllers.put(placementId, controller);
        return controller;
    }

    public IFiController getPullController(int placementId) {
		if (controllers.containsKey(placementId)) {
			return controllers.get(placementId);
		}
		return null;
	}

	/**
	 * The ad count only matters when the loader is created; an existing loader is returned
	 * unchanged.
	 */
	public IFiController getPullController(int placementId, int adCount) {
		if (controllers.containsKey(placementId)) {
			return controllers.get(placementId);
		}
		NativePullController controller = new NativePullController(context, placementId, adCount);
		controllers.put(placementId, controller);
		return controller;
	}

	public Set<Integer> getSids() {
		return AdConfigManager.getInstance(context).pidSet;
	}

	/**
	 * Nothing changes when priorities is null or the placement has no loader yet.
	 */
	public void updatePriorityChange(int placementId, String[] priorities) {
        AdUtils.joinWithHash(priorities);
		if (controllers != null && priorities != null) {
			IFiController controller = controllers.get(placementId);
			if (controller != null) {
				controller.setPriority(priorities);
			}
		}
	}

}
