/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves. */
package com.lidroid.xutils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lidroid.xutils.view.ResType;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ResInject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Injects only what the app uses: @ContentView, @ViewInject, @ResInject(String) and @OnClick,
 * fields and methods declared in the handler's own class.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity, null);
	}

	public static void inject(Object handler, View root) {
		inject(handler, null, root);
	}

	private static View find(Activity activity, View root, int id) {
		return activity != null ? activity.findViewById(id) : root.findViewById(id);
	}

	private static void inject(final Object handler, Activity activity, View root) {
		Context context = activity != null ? activity : root.getContext();
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				ResInject resInject = field.getAnnotation(ResInject.class);
				if (viewInject != null) {
					View view = find(activity, root, viewInject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(handler, view);
					}
				} else if (resInject != null && resInject.type() == ResType.String) {
					// Only string resources are loaded here. xUtils 2's @ResInject also fills
					// fields from other resource types, such as colors, dimensions and drawables.
					field.setAccessible(true);
					field.set(handler, context.getResources().getString(resInject.id()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		for (final Method method : handler.getClass().getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null) {
				continue;
			}
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = find(activity, root, id);
				if (view == null) {
					continue;
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) {
								throw (RuntimeException) cause;
							}
							if (cause instanceof Error) {
								throw (Error) cause;
							}
							throw new RuntimeException(cause);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						}
					}
				});
			}
		}
	}
}
