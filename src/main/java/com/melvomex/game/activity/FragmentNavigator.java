/*
 * Keeps, for each fragment class, the container it opens in and the callback it reports to, and
 * creates and shows fragments from that table. Classes are bound first. start then gives callbacks
 * back to fragments that the FragmentManager restored. showFragment instantiates a class, packs
 * its argument pairs into a Bundle, hands over the callback, and either shows the fragment as a
 * dialog or adds it to its container on the back stack. The class's full name is the fragment tag
 * in both paths, and that is what lets start find restored instances.
 */
package com.melvomex.game.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.melvomex.game.fragment.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens an activity's fragments: each class is bound once to its container (or shown as a
 * dialog) and its callback, and showFragment builds it with key/value arguments.
 */
public class FragmentNavigator {

    /**
     * Entry for one class; a containerId of 0 marks a dialog, because bindDialog passes 0 and
     * showFragment branches on it.
     */
    private static class Binding {
        int containerId;
        BaseFragment.FragmentCallback2 callback;
    }

    private FragmentManager manager;

    /**
     * Keyed by class, so binding the same class again replaces its earlier container and callback.
     */
    private Map<Class<? extends BaseFragment>, Binding> bindings = new HashMap<>();

    public FragmentNavigator(FragmentManager manager) {
        this.manager = manager;
    }

    public void bindFragment(Class<? extends BaseFragment> fragmentClass, int containerId,
                             BaseFragment.FragmentCallback2 callback) {
        Binding binding = new Binding();
        binding.containerId = containerId;
        binding.callback = callback;
        bindings.put(fragmentClass, binding);
    }

    public void bindDialog(Class<? extends BaseFragment> dialogClass, BaseFragment.FragmentCallback2 callback) {
        bindFragment(dialogClass, 0, callback);
    }

    /**
     * Hands the callbacks again to the fragments that Android brought back.
     */
    public void start() {
        // Only classes bound before this call are looked up, so all bindFragment calls must come
        // first. A fragment recreated by the system is a new object, and its callback field stays
        // empty until it is set here.
        for (Map.Entry<Class<? extends BaseFragment>, Binding> entry : bindings.entrySet()) {
            Fragment fragment = manager.findFragmentByTag(entry.getKey().getName());
            if (fragment != null) {
                ((BaseFragment) fragment).setCallback(entry.getValue().callback);
            }
        }
    }

    /**
     * keyValues are argument pairs: a String key, then an int, a String or a Serializable value.
     */
    public void showFragment(Class<? extends BaseFragment> fragmentClass, Object... keyValues) {
        Binding binding = bindings.get(fragmentClass);
        BaseFragment fragment;
        try {
            // newInstance needs a public no-argument constructor; any failure is rethrown
            // unchecked with the class name as its message.
            fragment = fragmentClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(fragmentClass.getName(), e);
        }
        Bundle arguments = new Bundle();
        // Reads the pairs two at a time: ("start_mode", 1) stores int 1, and ("image", name,
        // "content", text) stores two strings. Any other value is cast to Serializable.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Integer) {
                arguments.putInt(key, (Integer) value);
            } else if (value instanceof String) {
                arguments.putString(key, (String) value);
            } else {
                arguments.putSerializable(key, (Serializable) value);
            }
        }
        fragment.setArguments(arguments);
        fragment.setCallback(binding.callback);

        String tag = fragmentClass.getName();
        // A dialog is shown on its own. A page is added with addToBackStack, so back presses and
        // popBackStack remove it, and the host can tell from the back stack count that a page is
        // open.
        if (binding.containerId == 0) {
            fragment.show(manager, tag);
        } else {
            manager.beginTransaction().add(binding.containerId, fragment, tag).addToBackStack(tag).commit();
        }
    }
}
