/*
 * Base resource holding one value fixed at construction; get returns it, size is always reported
 * as 1 and recycling does nothing.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;

public abstract class WrappedResource<T> implements Resource<T> {

    protected final T value;

    public WrappedResource(T data) {
        this.value = util.Preconditions.checkNotNull(data);
    }

    @Override
    public final int getSize() {
        return 1;
    }


    @Override
    public void recycle() {

    }

    @Override
    public Class<T> getResourceClass() {

        // Uses the value's runtime class, which may be a subclass of T.
        return (Class<T>) value.getClass();
    }


    @Override
    public final T get() {
        return value;
    }

}
