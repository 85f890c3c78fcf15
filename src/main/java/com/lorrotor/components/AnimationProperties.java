package com.lorrotor.components;

/** Properties that animators can drive on the app's own views. */
public class AnimationProperties {

    /** A float property of an object, set and read through its own methods. */
    public abstract static class FloatProperty<T> extends android.util.FloatProperty<T> {
        public FloatProperty(String name) {
            super(name);
        }
    }
}
