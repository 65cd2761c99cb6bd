/*
 * Adapts android.util.Property to primitive floats: subclasses implement setFloatValue, and set
 * unboxes the Float and forwards it there.
 */
package app.anim;

import android.util.Property;

public abstract class FloatProperty<T> extends Property<T, Float> {
    protected FloatProperty() {
        super(null, null);
    }

    public abstract void setFloatValue(T object, float value);

    @Override
    public void set(T object, Float value) {
        setFloatValue(object, value);
    }
}
