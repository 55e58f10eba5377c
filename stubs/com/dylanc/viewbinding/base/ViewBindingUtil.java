/*
 * Stand-in for the ViewBindingUtil of the dylanc viewbinding library, written from this project's
 * callers (BaseBindingActivity, BaseBindingFragment): it finds the ViewBinding class named as the
 * type argument of the caller's generic superclass and calls that class's static
 * inflate(LayoutInflater).
 */
package com.dylanc.viewbinding.base;

import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ViewBindingUtil {

    public static <VB extends ViewBinding> VB inflateWithGeneric(Object genericOwner, LayoutInflater layoutInflater) {
        for (Class<?> clazz = genericOwner.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Type superclass = clazz.getGenericSuperclass();
            if (!(superclass instanceof ParameterizedType)) {
                continue;
            }
            for (Type argument : ((ParameterizedType) superclass).getActualTypeArguments()) {
                if (argument instanceof Class && ViewBinding.class.isAssignableFrom((Class<?>) argument)) {
                    try {
                        @SuppressWarnings("unchecked")
                        VB binding = (VB) ((Class<?>) argument).getMethod("inflate", LayoutInflater.class)
                                .invoke(null, layoutInflater);
                        return binding;
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot inflate " + argument, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No ViewBinding type argument on " + genericOwner.getClass());
    }
}
