package app.superimpose.ui;

import androidx.annotation.NonNull;

import com.google.android.material.slider.Slider;

/**
 * 레이어 그림자 보정 레이아웃에서 슬라이더에 대한 이벤트를 제어합니다.
 */
public final class OffsetYSliderTouchListener implements Slider.OnSliderTouchListener {
    public final ShadowAdjustLayout controller;

    public OffsetYSliderTouchListener(ShadowAdjustLayout controller) {
        this.controller = controller;
    }

    /**
     * 슬라이더에 손가락이 닿을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {
        // Only the touched slider is shown while dragging.
        controller.showSliderOnly(slider);
    }

    /**
     * 슬라이더에 손가락이 닿지 않을 때 호출된다.
     * @param slider 선택된 슬라이더 요소를 가리킨다.
     */
    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        // On release, the dimmed overlay is shown.
        controller.showDimmedOverlay();
    }

}
