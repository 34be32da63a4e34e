package app.superimpose.ui;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;
import com.dalnotix.superimpose.EditActivity;
import com.dalnotix.superimpose.LayerImageView;

import kotlin.jvm.internal.Ref;

/**
 * 전체적으로 편집기에서 사용하는 슬라이더 리스너를 담당하는 클래스 입니다.
 */
public final class EditSliderListener implements Slider.OnSliderTouchListener {
    public final EditActivity editActivity;
    public final Ref.ObjectRef<LayerImageView> layerRef;

    public EditSliderListener(EditActivity editActivity, Ref.ObjectRef<LayerImageView> layerRef) {
        this.editActivity = editActivity;
        this.layerRef = layerRef;
    }

    /**
     * 슬라이더에 손가락이 닿을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        // The slider is made visible after hiding the controls so it stays on screen while being
        // dragged.
        editActivity.colorController.hideControls();
        slider.setVisibility(View.VISIBLE);
    }

    /**
     * 슬라이더에 손가락이 닿지 않을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // The thumbnail is refreshed once on release, using the layer held in layerRef at that
        // moment.
        editActivity.getLayerListView().changeThumbnail(layerRef.element);
        editActivity.colorController.showControls();
    }
}
