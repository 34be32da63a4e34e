package app.superimpose.ui;

import com.dalnotix.superimpose.EditActivity;

public final class ActivityBooleanCallback extends o.o.b.e implements o.o.a.b<Boolean, o.j_2> {
    public final EditActivity activity;

    /**
     * The Boolean argument is ignored; every call saves the image.
     */
    @Override
    public o.j_2 c(Boolean value) {
        this.activity.saveImage();
        return o.j_2.a;
    }

    public ActivityBooleanCallback(EditActivity activity) {
        super(1);
        this.activity = activity;
    }

}
