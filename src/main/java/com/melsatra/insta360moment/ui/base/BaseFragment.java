package com.melsatra.insta360moment.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melsatra.insta360moment.util.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's fragments, the counterpart of BaseActivity: onCreateView inflates the layout
 * named by @LayoutId and binds the ButterKnife fields; a fragment with @Subscribe methods is on the
 * EventBus while its view exists.
 */
public class BaseFragment extends Fragment {

    protected static final Logger sLogger = Logger.getLogger(BaseFragment.class);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutId layoutIdAnno = getClass().getAnnotation(LayoutId.class);
        if (layoutIdAnno == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(layoutIdAnno.value(), container, false);
        ButterKnife.bind(this, view);
        // Registered after binding, so handlers find their views.
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Whether this fragment's class, or a superclass below BaseFragment, declares a @Subscribe
     * method.
     */
    private boolean hasSubscriberMethods() {
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getAnnotation(Subscribe.class) != null) {
                    return true;
                }
            }
        }
        return false;
    }
}
