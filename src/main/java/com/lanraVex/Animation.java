package com.lanraVex;

/*
ClassName:Animation

PackageName:com.lanraVex

Description:接口 实现动画

*/
public interface Animation {
    /**
     * In FlingAnimation, true means keep running and false means the animation is finished.
     */
    public boolean update(GestureImageView view, long time);
}
