/*
 * Drives a pulsing ripple on two ImageViews. For each view, an AnimatorSet runs alpha, scaleX and
 * scaleY animators that go out and back and repeat forever. startWave builds and starts both sets,
 * and stopWave ends whichever set is still running and then hides both views. The two sets share
 * the same duration and linear timing, so the views pulse in step.
 */
package com.youku.luyoubao.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * @name WaveAnimator  波纹动画
 * @description 用于控制ImageView的动画效果
 */
public class WaveAnimator {
    private ImageView wave1;
    private ImageView wave2;
    private AnimatorSet wave1Set;
    private AnimatorSet wave2Set;
    
    public WaveAnimator(ImageView wave1, ImageView wave2) {
        this.wave1 = wave1;
        this.wave2 = wave2;
        wave1Set = new AnimatorSet();
        wave2Set = new AnimatorSet();
    }
    
    public void startWave() {
        
        // The set's duration is applied to each child, so every out-and-back sweep takes 2400 ms.
        // With linear timing and three evenly spaced values, the peak (alpha 0.4, scale 1.44) is
        // reached at 1200 ms.
        wave1Set.setDuration(2400);
        wave1Set.setInterpolator(new LinearInterpolator());
        
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(wave1, "alpha", 1.f, 0.4F, 1.f);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(wave1, "scaleX", 1.f, 1.44F, 1.f);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(wave1, "scaleY", 1.f, 1.44F, 1.f);
        
        alpha1.setRepeatCount(ValueAnimator.INFINITE);
        scaleX1.setRepeatCount(ValueAnimator.INFINITE);
        scaleY1.setRepeatCount(ValueAnimator.INFINITE);
        
        wave1Set.playTogether(alpha1, scaleX1, scaleY1);
        wave1Set.start();
        
        wave2Set.setDuration(2400);
        wave2Set.setInterpolator(new LinearInterpolator());
        
        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(wave2, "alpha", 1.f, 0.8F, 1.f);
        // The second view swings between 0.78 and 1.22 and fades only to 0.8. It therefore stays
        // inside the first view's 1.0 to 1.44 range and fades less.
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(wave2, "scaleX", 0.78F, 1.22F, 0.78F);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(wave2, "scaleY", 0.78F, 1.22F, 0.78F);
        
        alpha2.setRepeatCount(ValueAnimator.INFINITE);
        scaleX2.setRepeatCount(ValueAnimator.INFINITE);
        scaleY2.setRepeatCount(ValueAnimator.INFINITE);
        
        wave2Set.playTogether(alpha2, scaleX2, scaleY2);
        wave2Set.start();
    }
    
    public void stopWave() {
        // end() snaps each child to its last value, alpha 1 and the starting scale. Both views are
        // then hidden whether or not a set was running, so they must be made visible again before
        // a later startWave can show anything.
        if(wave1Set.isRunning()) {
            wave1Set.end();
            wave1.clearAnimation();
        }
        
        if(wave2Set.isRunning()) {
            wave2Set.end();
            wave2.clearAnimation();
        }
        
        wave1.setVisibility(View.GONE);
        wave2.setVisibility(View.GONE);
    }
}
