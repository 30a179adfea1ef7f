/*
 * Exposes a native VR video player to Java and drives it from display vsync. Most methods are
 * native calls for playback, per-eye rendering, UI overlays and lens, colour and subtitle
 * settings. InitVsyncPulse, called on a thread with a prepared Looper, starts a loop in which each
 * vsync callback forwards its timestamp to native code, draws any pending subtitles into bitmaps
 * and hands their pixels back, then posts an asynchronous message whose handler requests the next
 * vsync. The loop's static receiver, handler and flag are shared across all callbacks, and
 * UnitVsyncPulse disposes the receiver that InitVsyncPulse created.
 */
package com.weltatra.admin.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.DisplayEventReceiver;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class VREngine {

    /**
     * Direction codes, named for the iDirType argument of GetDir.
     */
    public static final int g_iDirType_Font = 0;
    public static final int g_iDirType_Back = 1;
    public static final int g_iDirType_Right = 2;
    public static final int g_iDirType_Left = 3;
    public static final int g_iDirType_Up = 4;
    public static final int g_iDirType_Down = 5;
    public static final int g_iDirType_Camera = 6;

    public static final int g_iRenderScene_NoGlass = 0;
    public static final int g_iRenderScene_VRLeft = 1;
    public static final int g_iRenderScene_VRRight = 2;
    public static final int g_iRenderScene_Other = 10;

    public static final int g_iCPUSpeedLevel_Qualcomm_820_4Core = 0;
    public static final int g_iCPUSpeedLevel_Qualcomm_660_710_835 = 1;
    public static final int g_iCPUSpeedLevel_Qualcomm_845 = 2;
    public static final int g_iCPUSpeedLevel_Qualcomm_855 = 3;

    /**
     * Codes for SetVsyncType, which the existing comment there ties to per-device sensor delay.
     */
    public static final int g_iVsyncType_Pico = 0;
    public static final int g_iVsyncType_OculusGo = 1;
    public static final int g_iVsyncType_ViveFocus = 2;

    public static final int g_iMultiThread_BKThreadBusy = 0;
    public static final int g_iMultiThread_BKThreadMiddle = 1;
    public static final int g_iMultiThread_BKThreadFree = 2;

    /**
     * Frame-rate codes for CfgSetRenderFPSForOP; they are not ordered by rate, since 72 fps is 5
     * and 80 fps is 6 while 90 fps is 2.
     */
    public static final int g_iRenderFPS_60 = 0;
    public static final int g_iRenderFPS_75 = 1;
    public static final int g_iRenderFPS_90 = 2;
    public static final int g_iRenderFPS_120 = 3;
    public static final int g_iRenderFPS_150 = 4;
    public static final int g_iRenderFPS_72 = 5;
    public static final int g_iRenderFPS_80 = 6;
    public static final int g_iRenderFPS_144 = 7;

    /**
     * Rotation codes matching the iRotate argument of CfgSetGlassViewPortRotate.
     */
    public static final int g_iViewPortRotate_00_Degree = 0;
    public static final int g_iViewPortRotate_90_Degree = 1;
    public static final int g_iViewPortRotate_N90_Degree = 2;
    public static final int g_iViewPortRotate_180_Degree = 3;

    /**
     * Runs once, when the class is first initialized, so every native method below is linked
     * before any can be called; if one library is missing, loadLibrary throws UnsatisfiedLinkError
     * and the class fails to initialize.
     */
    static
    {
        System.loadLibrary("gvr");
        System.loadLibrary("avutil-55");
        System.loadLibrary("avcodec-57");
        System.loadLibrary("avformat-57");
        System.loadLibrary("swresample-2");
        System.loadLibrary("swscale-4");
        System.loadLibrary("avfilter-6");
        System.loadLibrary("OpenSLES");
        System.loadLibrary("vr4p-native-lib");
    }

    public static native long InitVR4P(String strLibPath, Context context, ClassLoader clClassLoader);

    public static native void UninitVR4P();

    public static native long PlayVRV(String strPathName,String strLicensePath, int iStartPos, boolean b180MoviePause, String strOTA);

    public static native void StopVRV();

    public static native void PauseVRV(boolean bPauseOrResume);

    public static native void SeekPos(long lPos,int iBeginNew);

    public static native long GetPos();

    public static native long GetMaxPos();

    public static native void PreRender();

    public static native boolean RenderScene(int iRCEye);

    public static native void ReleaseGLRes();
    public static native void ResetGLRes();

    public static native void AftRender();

    public static native void ResizeMyGL(int iWidth, int iHeight);

    public static native float[] GetDir(int iDirType);

    public static native float ComputeYawAngle(float fCameraFontX,float fCameraFontY,float fCameraFontZ,float fCameraW);

    public static native long SvrVrvState();

    public static native long GetVersionID();

    public static native boolean HaveLicense();

    public static native boolean HaveLicenseCurFile();

    public static native boolean RegLicense(String strKey, String strLicenseID);

    public static native long GetResolution();

    public static native boolean Is3DVR();//判断是否为3D视频

    public static native long GetMaxPosF(String strFileName);

    public static native long GetResolutionF(String strFileName);

    public static native boolean Is3DVRF(String strFileName);//判断是否为3D视频

    public static native boolean IsFrontBuffer();//是否为暂停的状态

    /**
     * Fills the caller-supplied DataBuffer and texture-coordinate array in place; the caller owns
     * both arrays and must size them.
     */
    public static native boolean GetFrameImageData(String strFileName,long nW,long nH,long nPos, float fScale, float[] tcuv,boolean bNeedRGB,boolean b3DUp3DDown,byte[] DataBuffer);

    public static native boolean GetFrameImageDataB(String strFileName,long nPos, long nRealFrameW, boolean b3DUp3DDown,
                                                   boolean bUp2dOr3dLeft, byte[] DataBuffer);

    public static native long GetAudioType();//音频类型

    public static native float GetRotateAngle();//获取当前水平的角度

    public static native float GetPitchAngle();//获取当期上下转动的角度

    public static native void SetRotateAngle(float raAgle);//设置当前水平的角度

    public static native void SetPitchAngle(float paAgle);//设置当前上下转动的角度

    public static native void CPPPrintInfo(String strInfo);

    public static native void SetCPUSpeedLevel(int iSpeedLevel);//取值为 g_iCPUSpeedLevel_ 开头的常量

    public static native boolean IsPlaying();

    public static native   float CfgGetUndistortParam1(); //白条的排除反射比系数
    public static native   float CfgGetUndistortParam2(); //白条的排除反射比系数
    public static native   void CfgSetUndistortParam(float fParam1,float fParam2); //白条的排除反射比系数

    public static native     int CfgGetCenterBlackWidth(); // ic透镜时候的镜缝宽度,单位为像素
    public static native     void CfgSetCenterBlackWidth(int unCenterBlackWidth); // ic透镜时候的镜缝宽度,单位为像素

    public static native     boolean CfgGetGlassMode(); //热蒸镀镜片的径向畸变凸镜片反算代码
    public static native     void CfgSetGlassMode(boolean bICLensGlass);

    public static native   int CfgGetCenterOffsetH(); //图像水平中心偏移的像素
    public static native   int CfgGetCenterOffsetV(); //图像垂直中心偏移的像素
    public static native     void CfgSetCenterOffset(int unHofs, int unVofs);
    public static native   int CfgComCenterOffsetVByPupiDis(float fPupiDis,float fDistance);

    public static native  float CfgGlobalUIFov();//悬停UI的FOV

    public static native   boolean CfgGetColorShift(); // 是否进行颜色偏移
    public static native     void CfgSetColorShift(boolean bOn);

    public static native   float CfgGetRedShiftValue(); //红移的程度,需要打开颜色偏移
    public static native   float CfgGetBlueShiftValue(); //蓝移的程度,需要打开颜色偏移

    public static native     void CfgSetRedShiftValue(float fShift); //红移的程度,需要打开颜色偏移
    public static native     void CfgSetBlueShiftValue(float fShift); //蓝移的程度,需要打开颜色偏移

    public static native     boolean CfgGetUseDynamicIntensity(); //是否启用动态场暗
    public static native     void CfgSetUseDynamicIntensity(boolean bDynamicIntensity);

    public static native  float CfgGetEyeOffsetSize();

    public static native  float CfgGetFovV();
    public static native     void CfgSetFovV(float fFov); // 可以任意缩放而不更改分辨率

    public static native  long CfgGetFrameTimeNaS();

    public static native     void CfgSetGlassViewPortRotate(int iRotate);
    public static native     float CfgGetGlassViewPortScale(); //反算的缩放系数
    public static native     void CfgSetGlassViewPortScale(float fScale);
    public static native     int CfgGetGlassViewPortRotate();//圆形屏幕镜片的画面纠正, 0都是横屏，1都是竖屏
    public static native     boolean CfgGetSensorMode();
    public static native     void CfgSetSensorMode(boolean IsGyroSensorMode);
    public static native     void CfgSetVolume(float fVolume); //设置外部输出音量
    public static native  float CfgGetVolume();
    public static native     void CfgSetRenderFPSForOP(int iRenderFPS);
    public static native     void CfgSetRenderBKRed(boolean iEnableRed);//是否黑色背景充满红色
    public static native     void SetOutTexUpdateThread(boolean bEnable); //控制是否放到其他线程进行更新纹理

    public static native     void SetMultiThread(int iMultiThread);//是否允许引擎上层的算法线程运行
    public static native     void SetVsyncType(int iType); //适配不同的Sensor延迟

    public static native     void UseFrontBuffer(boolean bUseFrontBuffer); //是否暂停
    public static native     void TexUpdateInThisThread(); //在当前线程中更新纹理, 所有VR4P插件的OpenGL操作需要放在同一个线程中进行

    public static native     boolean Render2DUI(float fXPos, float fYPos, float fWidth, float fHeight, float fAlpha, boolean bFlipY, float fRotation, int iTextureID);
    public static native     boolean Render2DUITexCoord(float fXPos, float fYPos, float fWidth, float fHeight, float fAlpha, boolean bFlipY, float fRotation, int iTextureID,
                                                        float texCoordLeftU, float texCoordBottomV, float texCoordRightU, float texCoordTopV);
    public static native     boolean Render3DUI(boolean bLeftEye, float fAlpha, float[] pXYZNorm, boolean bFlipY, float fWidth, int iTextureID); //pXYZNorm = {0.0f, -1.0f, 0.0f};
    public static native     boolean Render3DUI2(boolean bLeftEye, float fAlpha, float[] pXYZNorm, float[] pTLoffset, float fXDistance, float fYDistance, float fZDistance, boolean bFlipY, float fFarScale, int iTextureID); //pXYZNorm = {0.0f, -1.0f, 0.0f}, pTLoffset = {0.0f,-1.2f,0.0f}
    public static native     boolean Render3DUITexCoord(boolean bLeftEye, float fAlpha, float[] pXYZNorm, boolean bFlipY, float fWidth, int iTextureID,
                                                        float texCoordLeftU, float texCoordBottomV, float texCoordRightU, float texCoordTopV);

    public static native     boolean Render3DUI2TexCoord(boolean bLeftEye, float fAlpha, float[] pXYZNorm, float[] pTLoffset, float fXDistance, float fYDistance, float fZDistance, boolean bFlipY, float fFarScale, int iTextureID,
                                                         float texCoordLeftU, float texCoordBottomV, float texCoordRightU, float texCoordTopV); //XYDistance 是分别到最上边和最到左边的距离

    public static native     boolean Render3DProgressCircle(boolean bLeftEye, float fAlpha, float[] pXYZNorm, float[] pTLoffset, float fXDistance, float fYDistance, float fZDistance, int iTextureID);

    public static native     void SubmitGlobalUITex(boolean bSubmit,int iTexID,float[] pUVTrans);//设置悬停的UI, pUVTrans = {0.0f,0.0f,1.0f,1.0f}

    //Admin 里面的函数

    public static native     void CfgSetSubTitlePos(int iSubTitlesIndex,float fYPosNorm); // 0.0f is in top，1.0f is in Bottom
    public static native     void CfgSetSubTitleTextSize(int iSubTitlesIndex,float fTextSize);
    public static native     void CfgSetSubTitleTypeface(int iSubTitlesIndex,long lTypeface);
    public static native     void CfgSetSubTitleColor(int iSubTitlesIndex,long lSubTitleColor,long lSubTitleShadowColor);
    public static native     void CfgSetSubTitleBKColor(int iSubTitlesIndex,long lSubTitleBKColor,long lSubTitleBKBorderColor);

    public static native   float CfgGetSubTitlePos(int iSubTitlesIndex);
    public static native   float CfgGetSubTitleTextSize(int iSubTitlesIndex);
    public static native   long  CfgGetSubTitleTypeface(int iSubTitlesIndex);
    public static native   long  CfgGetSubTitleColor(int iSubTitlesIndex);
    public static native   long  CfgGetSubTitleShadowColor(int iSubTitlesIndex);
    public static native   long  CfgGetSubTitleBKColor(int iSubTitlesIndex);
    public static native   long  CfgGetSubTitleBKBorderColor(int iSubTitlesIndex);
    //返回值小于0表示当前没有字幕, 高16位为字幕索引
    private static native   int GetNeedSubTitles();
    private static native  String GetNeedSubTitlesString(int iSubTitlesIndex);
    private static native   void SetSubTitlesByteArray(int iSubTitlesIndex,int iWidth,int iHeight, byte[] pData,float[] pTexCoord); //设置字幕的纹理数据和纹理坐标

    /**
     * Called from onVsync with the frame timestamp in nanoseconds and the display's frame counter.
     */
    private static native   boolean VsyncPulse(long lTimestampNanos, boolean bMainDisplay, int iFrame);

    /**
     * Must run on a thread whose Looper is prepared, because both the handler and the receiver are
     * bound to Looper.myLooper(); every vsync callback and re-arm then happens on that thread.
     */
    public static void InitVsyncPulse()
    {
        Looper looper = Looper.myLooper();
        // The handler is created before the first vsync is requested, because onVsync dereferences
        // mHandler to re-arm the next frame.
        mHandler = new FrameHandler(looper);
        tempReceier = new MyDisplayEventReceiver(looper);
        tempReceier.scheduleVsync();
        // Records that a receiver exists so UnitVsyncPulse does not dereference a null receiver
        // when init never ran.
        bNeedUnitVsyncPulse = true;
    }

    /**
     * Stops the loop by disposing the receiver; a message already posted to FrameHandler can still
     * reach tempReceier.scheduleVsync after this.
     */
    public static void UnitVsyncPulse()
    {
        if (bNeedUnitVsyncPulse)
        {
            tempReceier.dispose();
        }
    }

    private static FrameHandler mHandler = null;
    private static MyDisplayEventReceiver tempReceier;
    private static boolean bNeedUnitVsyncPulse = false;
    /**
     * Receives display vsync events on the looper passed in and runs the per-frame work.
     */
    private static class MyDisplayEventReceiver extends DisplayEventReceiver
    {
        MyDisplayEventReceiver(Looper looper)
        {
            super(looper);
        }

        @Override
        public void onVsync(long timestampNanos, long builtInDisplayId, int frame, VsyncEventData vsyncEventData)
        {
            // Any built-in display id other than 0 is reported to native code as a non-main
            // display.
            VsyncPulse(timestampNanos, (builtInDisplayId == 0), frame);
            // Subtitle textures are rebuilt every frame on this thread, so time spent drawing text
            // delays the next vsync request.
            InitAllSubTitlesTex(); //刷新字幕

            Message msg = mHandler.obtainMessage(0);
            // Asynchronous messages are not held back by synchronization barriers in the message
            // queue, so the re-arm is not stalled behind them.
            msg.setAsynchronous(true);
            // An uptime of 0 is already in the past, so the message goes to the front of the queue
            // and is handled as soon as the looper regains control.
            mHandler.sendMessageAtTime(msg, 0);

        }
    }

    /**
     * Its only job is re-arming vsync: message 0 calls scheduleVsync, and any other what value is
     * ignored.
     */
    private static class FrameHandler extends Handler
    {
        FrameHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage)
        {
            switch (inputMessage.what) {
                case 0:
                    tempReceier.scheduleVsync();
                    break;
            }
        }
    }

    /**
     * Drains every pending subtitle from native code each frame, rasterizing one bitmap per entry;
     * the loop ends only when GetNeedSubTitles returns a negative value.
     */
    private static void InitAllSubTitlesTex()
    {
        int iIndex = 0;
        int iTempSubTitles = 0;
        // One four-element array is reused for all entries; BuildTextTexInBuf overwrites all four
        // values only when it actually uploads a bitmap.
        float[] pTexCoord = new float[4];
        // Caps both the measured text width and the bitmap width at 4096 pixels, and bitmaps this
        // tall or taller are dropped.
        final float fMaxWordTexWidth = 4096.0f;

        for (iTempSubTitles = GetNeedSubTitles(); iTempSubTitles >= 0;iTempSubTitles = GetNeedSubTitles() ) //有字幕
        {
            //真正的字幕索引
            iIndex = iTempSubTitles >> 16;

            // Style settings are looked up by the decoded index, while the text and the upload
            // below use the full packed value.
            long lSubTypeface = CfgGetSubTitleTypeface(iIndex);
            float fSubTextSize = CfgGetSubTitleTextSize(iIndex);

            String strInfo =  GetNeedSubTitlesString(iTempSubTitles);

            long lSubTitleColor = CfgGetSubTitleColor(iIndex);
            long lSubTitleShadowColor = CfgGetSubTitleShadowColor(iIndex);
            long lSubTitleBKColor = CfgGetSubTitleBKColor(iIndex);
            long lSubTitleBKBorderColor = CfgGetSubTitleBKBorderColor(iIndex);
            // The typeface value is narrowed to int and used as a Typeface style, and the return
            // value is ignored.
            BuildTextTexInBuf(iTempSubTitles,strInfo, lSubTitleColor,lSubTitleShadowColor,lSubTitleBKColor,
                    lSubTitleBKBorderColor,fSubTextSize,(int)lSubTypeface,pTexCoord,fMaxWordTexWidth);
        }
    }

    /**
     * Renders wrapped, shadowed text over a rounded background into a power-of-two ARGB bitmap and
     * passes its bytes and used UV range to native code. strText must not be null. Empty text, or
     * a pTexCoord that is null or not length 4, uploads nothing, and every path returns 0.
     */
    private static int         BuildTextTexInBuf(int iSubTitlesIndex, String strText,long lSubTitleColor,long lSubTitleShadowColor,
                                                 long lSubTitleBKColor,long lSubTitleBKBorderColor,float fTextSize,int iTypeFaceStyle,float[] pTexCoord,
                                                 float fMaxWordTexWidth)
    {
        if (pTexCoord != null && pTexCoord.length == 4 && strText.length() > 0)
        {
            Paint p = new Paint();
            // -1 is opaque white, a placeholder until the shadow or text colour is set before
            // drawing.
            p.setColor(-1);
            p.setTypeface(Typeface.defaultFromStyle(iTypeFaceStyle));
            p.setTextSize(fTextSize);

            float[] widths = new float[strText.length()];
            p.getTextWidths(strText,widths);

            Paint.FontMetrics fm = p.getFontMetrics();
            float fWordPixelWidth = 0.0f;
            // Line height spans the font's top to bottom metrics, and one third of it becomes the
            // padding unit, kept as a float for drawing and truncated to int for sizing.
            float fWordPixelHeight = fm.bottom-fm.top;
            float fBorderPixel = fWordPixelHeight / 3;
            int iBorderPixel = (int)fBorderPixel;
            float fNeedPixelWidth = 0.0f;
            int iMinBitmapWidth  = 32;
            int iMinBitmapHeight = 32;
            int  iMaxWordTexWidth = (int)fMaxWordTexWidth;

            for (int i=0; i<widths.length;i++) {
                fWordPixelWidth += widths[i];
            }
            // Text wider than the cap is limited here and wrapped onto extra lines below.
            fNeedPixelWidth = Math.min(fWordPixelWidth, fMaxWordTexWidth);

            // Doubles from 32 until the width holds the text plus four padding units or reaches
            // the cap. Example: a 300 px string with a 16 px padding unit needs 364, so the width
            // grows 32, 64, 128, 256, 512.
            while (iMinBitmapWidth < fNeedPixelWidth+4*iBorderPixel && iMinBitmapWidth < iMaxWordTexWidth) {
                iMinBitmapWidth *= 2;
            }
            ArrayList<String> listStr = new ArrayList<>();
            int iWordStart = 0;
            int iWordEnd = 0;
            float fCurLineWordWidth = 0;
            fCurLineWordWidth = 0.0f;
            iWordStart = 0;

            //按可用宽度将文本拆分为多行
            while (iWordStart < strText.length()) {

                iWordEnd = iWordStart;
                fCurLineWordWidth = 0;
                while (iWordEnd < strText.length() && iWordEnd < widths.length) {

                    if (widths[iWordEnd] + fCurLineWordWidth > fNeedPixelWidth + 0.5f * fTextSize) {
                        break;
                    }

                    fCurLineWordWidth += widths[iWordEnd];

                    iWordEnd++;
                }
                listStr.add(strText.substring(iWordStart,iWordEnd));
                iWordStart = iWordEnd;
            }

            float fNeedPixelHeight = 0.0f;
            fNeedPixelHeight = (float)listStr.size() * fWordPixelHeight;
            // This has no upper bound; a text too tall for the cap is rejected by the check below
            // instead. Example: two lines of 48 px plus 64 px of padding need 160, giving a height
            // of 256.
            while (iMinBitmapHeight < fNeedPixelHeight + 4 *iBorderPixel )
            {
                iMinBitmapHeight *= 2;
            }

            // The result is compared with the width cap; a bitmap of 4096 rows or more is never
            // created, and pTexCoord keeps its previous values.
            if (iMinBitmapHeight < iMaxWordTexWidth) {

                Bitmap bmp = Bitmap.createBitmap(iMinBitmapWidth, iMinBitmapHeight, Bitmap.Config.ARGB_8888);

                Canvas canvasTemp = new Canvas(bmp);
                // Clears the bitmap to fully transparent so that everything outside the rounded
                // rectangle has zero alpha.
                canvasTemp.drawColor(Color.argb(0, 0, 0, 0));

                //绘制背景
                float fBorderWidth = 5.0f;
                Paint pRect = new Paint();
                pRect.setColor((int)lSubTitleBKColor);
                pRect.setStyle(Paint.Style.FILL);
                pRect.setStrokeWidth(fBorderWidth);

                // The fill and the 5 px stroke share one rectangle with 20 px corners, inset by
                // one padding unit plus half the stroke width, and its far edges end short of the
                // four-unit area the UVs cover.
                canvasTemp.drawRoundRect(fBorderWidth / 2.0f + fBorderPixel, fBorderWidth / 2.0f + fBorderPixel, 3 * fBorderPixel + fNeedPixelWidth - fBorderWidth, 3 * fBorderPixel + fNeedPixelHeight - fBorderWidth, 20, 20, pRect);
                //绘制边框
                pRect.setColor((int)lSubTitleBKBorderColor);
                pRect.setStyle(Paint.Style.STROKE);
                canvasTemp.drawRoundRect(fBorderWidth / 2.0f + fBorderPixel, fBorderWidth / 2.0f + fBorderPixel, 3 * fBorderPixel + fNeedPixelWidth - fBorderWidth, 3 * fBorderPixel + fNeedPixelHeight - fBorderWidth, 20, 20, pRect);

                // The UVs give the fraction of the bitmap holding content. Example: (4×16 + 300) /
                // 512 ≈ 0.711 across, and (64 + 96) / 256 = 0.625 down.
                float fUValue = (4 * fBorderPixel + fNeedPixelWidth) / (float)iMinBitmapWidth;
                float fVValue = (4 * fBorderPixel + fNeedPixelHeight) / (float)iMinBitmapHeight;

                pTexCoord[0] = 0.0f; pTexCoord[1] = 0.0f;pTexCoord[2] = fUValue; pTexCoord[3] = fVValue;
                // Text starts two padding units in from the top-left corner, inside the rounded
                // background.
                float fOffsetWordY = 2 * fBorderPixel;
                float fOffsetWordX = 2 * fBorderPixel;

                // For a colour stored as an unsigned 32-bit value in the long, this shift gives
                // the alpha byte. A zero alpha, or a negative long, skips the shadow pass.
                if ((lSubTitleShadowColor >> 24) > 0) {
                    p.setColor((int)lSubTitleShadowColor);
                    for (int i = 0; i < listStr.size(); i++) {
                       // The shadow is drawn one pixel right and down, before the main text, so
                       // the text covers it. Subtracting fm.top, which is negative, moves each
                       // baseline down below the top of its line.
                       canvasTemp.drawText(listStr.get(i), fOffsetWordX + 1.0f, fOffsetWordY + i * fWordPixelHeight - fm.top + 1.0f, p);
                    }
                }

                // The same alpha test applies to the main text colour, so a fully transparent
                // colour draws nothing.
                if ((lSubTitleColor >> 24) > 0) {
                    p.setColor((int)lSubTitleColor);
                    for (int i = 0; i < listStr.size(); i++) {
                        canvasTemp.drawText(listStr.get(i), fOffsetWordX + 0.0f, 0 * 1.0f + fOffsetWordY + i * fWordPixelHeight - fm.top, p);
                    }
                }

                // ARGB_8888 uses four bytes per pixel, so this buffer exactly fits the bitmap's
                // pixels.
                ByteBuffer fcbuffer = ByteBuffer.allocate(bmp.getHeight()*bmp.getWidth()*4);
                bmp.copyPixelsToBuffer(fcbuffer);
                ((Buffer) fcbuffer).flip();

                // array() returns the whole backing array no matter where the buffer position is,
                // so the flip does not change what native code receives.
                byte[] data = fcbuffer.array();
                // Native code receives the packed subtitle value, the power-of-two size, the raw
                // pixels and the used UV rectangle.
                SetSubTitlesByteArray(iSubTitlesIndex,bmp.getWidth(),bmp.getHeight(),data, pTexCoord);
            }
        }

        return 0;
    }

}
