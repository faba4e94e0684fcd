/*
 * Fills @BindView fields by reflection, walking from the object's class up through its
 * superclasses until Object, so fields declared in a base class are bound too.
 */
package com.ixdarel.paizhao;

import android.view.View;

import java.lang.reflect.Field;

/**
 * 注解工具：为带 @BindView 的字段绑定控件
 */
public class AnnotateUtil {

	/**
	 * 每个 @BindView 字段取 view.findViewById(id)；click 为 true 时以 object（View.OnClickListener）为点击侦听
	 */
	public static void initBindView(Object object, View view) {
		for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				BindView bind = field.getAnnotation(BindView.class);
				if (bind == null)
					continue;
				View child = view.findViewById(bind.id());
				try {
					field.setAccessible(true);
					field.set(object, child);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// A missing view leaves the field null and skips the listener; click = true
				// requires object to implement View.OnClickListener, or the cast throws.
				if (bind.click() && child != null)
					child.setOnClickListener((View.OnClickListener) object);
			}
		}
	}
}
