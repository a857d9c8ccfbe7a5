/*
 * Collects the nested classes of the named classes that a caller's Filter accepts, in the order
 * the names are given.
 */
package com.ixvetor.service.client.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按类名查找服务类中符合条件的内部类。
 */
public class ClassUtil {

	public interface Filter {
		boolean isNecessary(Class<?> curClass);
	}

	/**
	 * @param filter
	 *            过滤条件
	 * @param classNames
	 *            服务类的类名（首尾空白忽略，找不到的跳过）
	 * @return 服务类中通过过滤的内部类
	 */
	public static List<Class<?>> getClassByFilter(Filter filter, String... classNames) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (String className : classNames) {
			try {
				// Class.forName also initialises each class it loads. A name that fails to load is
				// skipped silently, and a name given twice adds its classes twice.
				for (Class<?> inner : Class.forName(className.trim()).getDeclaredClasses()) {
					if (filter.isNecessary(inner)) {
						classes.add(inner);
					}
				}
			} catch (ClassNotFoundException e) {
			}
		}
		return classes;
	}
}
