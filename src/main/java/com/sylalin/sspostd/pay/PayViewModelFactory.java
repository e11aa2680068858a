/*
 * Gives a ViewModelProvider the PayViewModel passed to the constructor instead of building a new
 * one, so every request for PayViewModel or a subclass yields that same instance. Each requested
 * class is first mapped to that instance, so for PayViewModel types the map lookup returns it. Any
 * other class falls through to NewInstanceFactory's default creation.
 */
package com.sylalin.sspostd.pay;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class PayViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final PayViewModel viewModel;
    /**
     * Keyed by requested class and written on every create call.
     */
    private final Map<Class<? extends ViewModel>, ViewModel> mFactory = new HashMap<>();

    public PayViewModelFactory(PayViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        mFactory.put(modelClass, viewModel);// 这里存进去的viewmodel，要和下面返回的一样
        if (PayViewModel.class.isAssignableFrom(modelClass)) {
            T t = null;
            if (mFactory.containsKey(modelClass)) {
                t = (T) mFactory.get(modelClass);
            } else {
                try {
                    @SuppressWarnings("unchecked") Constructor<T> constructor = modelClass.getConstructor(Runnable.class);
                    t = constructor.newInstance((Runnable) () -> mFactory.remove(modelClass));
                } catch (Exception e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
                mFactory.put(modelClass, t);
            }

            if (t != null) {
                return t;
            }
        }

        return super.create(modelClass);
    }
}
