/*
 * A one-argument Kotlin function object that makes the given EditActivity save its image each time
 * it is invoked, so it can be passed wherever a Function1<Boolean, Unit> is expected.
 */
package app.superimpose.ui;

import com.dalnotix.superimpose.EditActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SaveImageCallback extends Lambda<Unit> implements Function1<Boolean, Unit> {
    public final EditActivity activity;

    /**
     * The Boolean argument is ignored; every call saves the image.
     */
    @Override
    public Unit invoke(Boolean value) {
        this.activity.saveImage();
        return Unit.INSTANCE;
    }

    public SaveImageCallback(EditActivity activity) {
        // Lambda's constructor takes the function's arity, so 1 matches the single argument of
        // Function1.
        super(1);
        this.activity = activity;
    }

}
