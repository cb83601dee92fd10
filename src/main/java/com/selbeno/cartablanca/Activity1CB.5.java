package com.selbeno.cartablanca;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

public class Activity1CB extends recordutilsCB implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener{

    static int anuncioi;
    static boolean anunciof;
    Handler HandlerI;
    int altoc;
    int anchoc;
    int tiempo;
    int movs;
    boolean pnuevo;

    public void nuevo(final boolean nueva) {
        movs=0;
        tiempo=0;
        nuevo3(!nueva);
        pnuevo=true;
        // Until this runs, pnuevo stays true and the black layout stays visible, for 500 ms after
        // the new game starts. HandlerI must be set before nuevo is called.
        HandlerI.postDelayed(new Runnable() {
            @Override
            public void run() {
            pnuevo=false;
            findViewById(R.id.blackLayout).setVisibility(View.GONE);
            }
        },500);
    }

    public Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The result is always anchoc x altoc and takes bmp1's config, whatever the input sizes.
        // Both inputs are stretched to fill it, and bmp2 is drawn over bmp1.
        Bitmap SrcBitmap = Bitmap.createBitmap(anchoc, altoc, bmp1.getConfig());
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix = new Matrix();
        matrix.postScale((float) (anchoc * 1.0 / bmp1.getWidth()), (float) (altoc * 1.0 / bmp1.getHeight()));

        Matrix matrix2 = new Matrix();
        matrix2.postScale((float) (anchoc * 1.0 / bmp2.getWidth()), (float) (altoc * 1.0 / bmp2.getHeight()));

        Canvas canvas = new Canvas(SrcBitmap);
        canvas.drawBitmap(bmp1, matrix, paint);
        canvas.drawBitmap(bmp2, matrix2, paint);
        return SrcBitmap;
    }

    Bitmap bitcarta(int tipo, int numero) {

        Bitmap cardRes = BitmapFactory.decodeResource(getResources(), this.getResources().getIdentifier(getbitmapname2(tipo, numero), "drawable", this.getPackageName()));
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        // card drawables are 225x313; scale them to the card size on screen
        Matrix matrix = new Matrix();
        matrix.postScale((float)(anchoc/225.0), (float)(altoc/313.0));
        Bitmap bitmapOrg = Bitmap.createBitmap(anchoc, altoc, cardRes.getConfig());
        Canvas canvas = new Canvas(bitmapOrg);
        canvas.drawBitmap(cardRes, matrix, paint);
        return bitmapOrg;
    }

    Bitmap bitgrayf(int tipo) {

        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.grayf);
        Bitmap bit2;
        // Only tipo 1 to 3 pick specific suits. Any other value, including 0 or negative, falls
        // through to trebolg.
        if (tipo==1){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.diamanteg);}
        else if(tipo==2){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.corazong);}
        else if(tipo==3){
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.picag);}
        else{
            bit2 = BitmapFactory.decodeResource(getResources(), R.drawable.trebolg);}

        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);

        Matrix matrix = new Matrix();
        matrix.postScale((float)(anchoc/225.0), (float)(altoc/313.0));
        // The suit uses the same scale factors as the card, so it keeps its size relative to a
        // 225x313 card. For example, anchoc 150 gives a factor of 0.667.
        Bitmap bitn = Bitmap.createBitmap(bit2, 0, 0, bit2.getWidth(), bit2.getHeight(), matrix, true);

        Bitmap bitmapOrg = Bitmap.createBitmap(anchoc, altoc, bit.getConfig());
        Canvas canvas = new Canvas(bitmapOrg);
        canvas.drawBitmap(bit, matrix, paint);
        // suit symbol centred on the gray card
        canvas.drawBitmap(bitn, (bitmapOrg.getWidth()-bitn.getWidth())/2, (bitmapOrg.getHeight()-bitn.getHeight())/2, paint);
        return bitmapOrg;

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putInt("anuncioi",anuncioi);
        savedInstanceState.putBoolean("anunciof",anunciof);
        // The visibility is stored as its View int constant, such as VISIBLE or GONE.
        savedInstanceState.putInt("Black",((RelativeLayout) findViewById(R.id.blackLayout)).getVisibility());
    }

}
