/*
 * Looks up the Google Play Services advertising ID in two ways. It first calls AdvertisingIdClient
 * through reflection. If that yields nothing, it binds to the Play Services identifier service and
 * queries it with raw Binder transactions. getAdvertisingId drives both paths and keeps the
 * outcome in a static cache that later calls return directly. Both paths block, so callers must
 * run off the main thread; the nested classes carry the binder across threads, wrap the two
 * transactions and hold their results.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class AdvertisingIdProvider {

	/**
	 * Holds the last result, which is an empty string when both paths failed; the check below
	 * treats empty like null, so such calls repeat both lookups.
	 */
	public static String cachedAdvertisingId;
	/**
	 * Returns the Google Play Services advertising ID.
	 */
	public static String getAdvertisingId(final Context context) {
		if (!TextUtils.isEmpty(cachedAdvertisingId)) {
			// Returns the cached advertising id.
			return cachedAdvertisingId;
		}
		// The reflective client call and the binder wait both block, so main-thread calls are
		// refused before any lookup starts.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot get advertising info on main thread.");
		}

		String advertisingId = null;
		// Resolves to null when the Play Services classes are not in the app, which leads straight
		// to the binder fallback.
		Method getAdvertisingIdInfoMethod = findMethodByClassName("com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo", new Class[]{Context.class});

		if (getAdvertisingIdInfoMethod == null) {
			if (DebugConfig.enabled){
				DebugLogger.log("GMS", "getAdvertisingIdInfo =  null");
			}
		} else {
			// Invoked with a null target as a static method; any exception from the call also
			// comes back as null.
			Object advertisingInfo = invokeMethod(null, getAdvertisingIdInfoMethod, new Object[]{context});
			if (advertisingInfo == null) {
				if (DebugConfig.enabled){
					DebugLogger.log("GMS", "advertisingInfo =  null");
				}
			} else {
				Method getId = findMethod(advertisingInfo.getClass(), "getId", new Class[0]);
				Method isAdInfoLimited = findMethod(advertisingInfo.getClass(), "isLimitAdTrackingEnabled", new Class[0]);
				// Both accessors must be found on the info object before getId is invoked,
				// although only the ID is read here.
				if (getId != null && isAdInfoLimited != null) {
					advertisingId = (String)invokeMethod(advertisingInfo, getId, new Object[0]);
				} else {
					if (DebugConfig.enabled){
						DebugLogger.log("GMS", "getId =  null or isLimitAdTrackingEnabled = null");
					}
				}
			}
		}

		// The fallback runs when the reflective path gave an empty ID as well as when it gave
		// null.
		if (TextUtils.isEmpty(advertisingId)) {
			advertisingId = fetchIdFallback(context);
		}
		if (advertisingId == null) {
			advertisingId = "";
		}

		if (DebugConfig.enabled){
			DebugLogger.log("GMS", "getAdvertisingId = "+advertisingId);
		}

		cachedAdvertisingId = advertisingId;

		return advertisingId;
	}

	/**
	 * Uses getMethod, so only public methods are found, inherited ones included; a missing method
	 * yields null instead of an exception.
	 */
	public static Method findMethod(final Class<?> clazz, final String methodName, final Class<?>[] params) {
		try {
			return clazz.getMethod(methodName, params);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static Method findMethodByClassName(final String className, final String methodName, final Class<?>[] params) {
		try {
			return findMethod(Class.forName(className), methodName, params);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Any exception, including one thrown inside the invoked method, is swallowed and becomes
	 * null.
	 */
	public static Object invokeMethod(final Object target, final Method method, final Object[] params) {
		try {
			return method.invoke(target, params);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any exception on the binder path ends in a null return after the stack trace is printed, and
	 * so does a null info result.
	 */
	public static String fetchIdFallback(final Context context) {
		try {
			return fetchAdvertisingInfo(context).advertisingId;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Binds to the identifier service, waits for its binder, then reads the ID and the limit flag
	 * in two transactions. Returns null when the bind is refused or any step throws. Once
	 * bindService succeeds, the finally block unbinds on every exit.
	 */
	public static AdvertisingInfo fetchAdvertisingInfo(final Context context) {
		// ServiceConnection callbacks arrive on the main thread, so waiting for the binder there
		// would never finish.
		if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
			throw new IllegalStateException("Cannot be called from the main thread");
		}

		AdServiceConnection connection = new AdServiceConnection();
		Intent intent = new Intent(
				"com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			try {
				if (connection.bound) {
					throw new IllegalStateException("Binder already consumed");
				}
				connection.bound = true;
				// Blocks with no timeout until onServiceConnected puts the binder into the queue.
				IBinder binder = connection.binderQueue.take();
				AdvertisingIdService service = new AdvertisingIdService(binder);
				String id = service.getAdvertisingIdFromService();
				boolean isLimit = service.isLimitAdTrackingFromService();
				return new AdvertisingInfo(id, isLimit);
			} catch (Exception e) {
				return null;
			} finally {
				context.unbindService(connection);
			}
		}
		return null;
	}


	/**
	 * Hands the binder from the connection callback to the thread blocked in fetchAdvertisingInfo;
	 * the queue is unbounded, so put does not wait.
	 */
	public static final class AdServiceConnection implements
			ServiceConnection {
		public boolean bound = false;
		public final BlockingQueue<IBinder> binderQueue =
				new LinkedBlockingQueue<>();

		@Override
		public final void onServiceConnected(final ComponentName className,
											 final IBinder service) {
			try {
				binderQueue.put(service);
			} catch (final InterruptedException e) {}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName name) {}
	}

	public static final class AdvertisingIdService implements IInterface {
		public IBinder remote;

		public AdvertisingIdService(final IBinder remote) {
			this.remote = remote;
		}

		@Override
		public final IBinder asBinder() {
			return remote;
		}

		/**
		 * Sends transaction 1 with only the interface token. readException rethrows any error the
		 * service wrote before the string is read. Both parcels are recycled even when the call
		 * throws.
		 */
		public final String getAdvertisingIdFromService() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			String id;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				remote.transact(1, data, reply, 0);
				reply.readException();
				id = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return id;
		}

		/**
		 * Works like getAdvertisingIdFromService but uses transaction 2 and an extra int argument;
		 * any nonzero reply int means limited tracking.
		 */
		public final boolean isLimitAdTrackingFromService() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			boolean isLimit = false;
			try {
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				data.writeInt(1);
				remote.transact(2, data, reply, 0);
				reply.readException();
				isLimit = 0 != reply.readInt();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return isLimit;
		}
	}

	public static final class AdvertisingInfo {

		/**
		 * The advertising ID.
		 */
		public final String advertisingId;
		/**
		 * Whether limited ad tracking is enabled.
		 */
		public final boolean isLimitAdTrackingEnabled;

		public AdvertisingInfo(final String advertisingId,
							   final boolean isLimitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;
		}
	}

}
