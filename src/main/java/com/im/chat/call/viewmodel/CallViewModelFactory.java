/*
 * Creates view models: CallViewModel and any subclass are built through a public constructor that
 * takes an Application, and every other class goes to the base AndroidViewModelFactory.
 */
package com.im.chat.call.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CallViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final Application application;

    public CallViewModelFactory(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // getConstructor finds only public constructors, so a subclass without a public
        // (Application) constructor ends in the RuntimeException below; failures inside the
        // constructor are wrapped the same way.
        if (CallViewModel.class.isAssignableFrom(modelClass)) {
            try {
                Constructor<T> constructor = modelClass.getConstructor(Application.class);
                return constructor.newInstance(application);
            } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                     InvocationTargetException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
        return super.create(modelClass);
    }
}
