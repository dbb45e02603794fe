package com.lanraVex;

/*
ClassName:MoveAnimationListener

PackageName:com.lanraVex

Description:接口 移动动画

*/
public interface MoveAnimationListener {
    void onMove(float dx, float dy);
}
