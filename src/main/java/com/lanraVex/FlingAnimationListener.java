package com.lanraVex;

/*
ClassName:FlingAnimationListener

PackageName:com.lanraVex

Description:接口 fling动画

*/
public interface FlingAnimationListener {
    /**
     * dx and dy are the distances for this one step.
     */
    void onMove(float dx, float dy);
    void onComplete();
}
