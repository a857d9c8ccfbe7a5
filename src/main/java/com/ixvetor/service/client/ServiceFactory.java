/*
 * Builds Thrift service clients by reflection and caches them for reuse. instance() makes one HTTP
 * binary protocol per entry in the host map. It then scans the given packages for Client classes
 * and builds each one with the protocol found under its own class, storing it in serviceMap. The
 * one-argument createClient only reads that cache, so it depends on instance() having run first.
 * The Host overload builds a fresh client on every call.
 */
package com.ixvetor.service.client;

import com.ixvetor.service.client.utils.ClassUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.thrift.protocol.TProtocol;

/**
 * 服务实例化工厂
 */

public final class ServiceFactory {
	private static final boolean IS_SINGLE_PROTOCOL_INSTANCE = true;
	private static final boolean IS_NEW_PROTOCOL_INSTANCE = false;
	private static final boolean IS_SINGLE_INSTANCE = true;
	private static final boolean IS_NEW_INSTANCE = false;

	private static Map<Class<?>, Object> serviceMap = new HashMap<Class<?>, Object>();
	private static Map<Class<?>, Host> hostMap = new HashMap<Class<?>, Host>();
	private static Map<Class<?>, TProtocol> protocolMap = new HashMap<Class<?>, TProtocol>();
	private static Map<Class<?>, Constructor<?>> constructorMap = new HashMap<Class<?>, Constructor<?>>();
	private static boolean isInstanced = false;
	private static ClassUtil.Filter filter = new ClassUtil.Filter() {
		@Override
		public boolean isNecessary(Class<?> curClass) {
			// Keeps only classes named Client whose first declared interface is named Iface.
			return curClass.getSimpleName().equals("Client")
					&& curClass.getInterfaces()[0].getSimpleName().equals(
							"Iface");
		}
	};

	/**
	 * 创建服务客户端。
	 * 
	 * @param clazz
	 *            客户端服务类
	 * @param host
	 *            服务地址
	 * @return 客户端服务类实例
	 */

	public static <T> T createClient(Class<T> clazz, Host host) {
		TProtocol protocol = getInstanceProtocol(clazz, host);
		return createClient(clazz, protocol);
	}

	/**
	 * 创建服务客户端  必须在instance后使用
	 */
	public static <T> T createClient(Class<T> clazz) {
		// Gives null before instance() has run, and afterwards for any class the package scan did
		// not find.
		return !isInstanced ? null : (T) serviceMap.get(clazz);
	}

	private static <T> T createClient(Class<T> clazz, TProtocol protocol) {
		T service = null;
		try {
			Constructor<?> constructor = null;
			// The first declared constructor with exactly one parameter is chosen and cached per
			// class. If none exists, null is returned and nothing is cached, so the search repeats
			// on the next call.
			if (!constructorMap.containsKey(clazz)) {
				for (Constructor<?> curConstructor : clazz
						.getDeclaredConstructors()) {
					if (curConstructor.getGenericParameterTypes().length == 1) {
						constructor = curConstructor;
						break;
					}
				}
				if (constructor == null) {
					return service;
				}
				constructorMap.put(clazz, constructor);
			} else {
				constructor = constructorMap.get(clazz);
			}
			// Any failure here is swallowed, and the caller gets null.
			service = (T) constructor.newInstance(protocol);
		} catch (Exception e) {
		}
		return service;
	}

	public static void destroy(Object object) {
	}

	public static String getServiceClientName(String serviceName) {
		StringBuilder clientBuilder = new StringBuilder();
		// For example, "a.UserService" becomes "a.UserService$Client", the binary name of a nested
		// class.
		clientBuilder.append(serviceName).append("$Client");
		return clientBuilder.toString();
	}

	private static <T> TProtocol getProtocol(Class<T> clazz) {
		return protocolMap.get(clazz);
	}

	private static <T> TProtocol getInstanceProtocol(Class<T> clazz, Host host) {
		// Each call opens a new HTTP transport, and only its protocol is returned.
		ServiceClient client = new ServiceClient(host.getAddress(), host
				.getPort());
		return client.getProtocol();
	}

	/**
	 * 服务客户端实例化
	 * 
	 * @param hosts
	 * @param servicesPackageNames
	 */
	public static void instance(Map<Class<?>, Host> hosts,
			String... servicesPackageNames) {
		// Only the first call has any effect, so later host maps are ignored.
		if (!isInstanced) {
			hostMap = hosts;
			for (Map.Entry<Class<?>, Host> keyValue : hosts.entrySet()) {
				protocolMap.put(keyValue.getKey(), getInstanceProtocol(
						keyValue.getKey(), keyValue.getValue()));
			}

			List<Class<?>> clazzes = ClassUtil.getClassByFilter(filter,
					servicesPackageNames);

			for (Class<?> clazz : clazzes) {
				// The host map's keys must be these Client classes themselves for a protocol to be
				// found here.
				TProtocol protocol = getProtocol(clazz);
				Object instancedService = createClient(clazz, protocol);
				serviceMap.put(clazz, instancedService);
			}
			isInstanced = true;
		}
	}
}
