package com.selbeno.cartablanca;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import java.util.Timer;
import java.util.TimerTask;

public class Activity1 extends recordutils implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener
{
int recm,recc,recd;  // Informacion para recomendar movimiento
ImageView Imover; // Efecto visual
Handler HandlerOrd; // Handler de tareas pendientes
int mov; // Movimiento
boolean movida; // Carta en movimiento
int ncm[]; // Número de cartas en cada montón de la mesa
long numrep; // Número de repetición de juego que se está jugando
boolean sonido;	// Opción jugar con sonido
ImageView Icartasf[]; // Imagenes de las cartas de cada palo en las fundaciones
ImageView Icartasm[][]; // Imagenes de cada una de las cartas de la mesa
ImageView Icextra[]; // Imagenes de cada una de las carta extra 

int maxf[] = new int[4]; // Valor maximo colocado de cada palo en las fundaciones
tcarta carext[] = new tcarta[4]; // Cuatro cartas del extra
tcarta cartam[][]; // Cartas en mesa

Timer timer; //Temporizador principal, de un segundo
TimerTask myTimerTask; 

recordutils.tjugada jugada; // Estadisticas de cada juego
MediaPlayer mp; // Reproductor de sonidos
AlertDialog alertDialog; // Dialogo abierto

class MyTimerTask extends TimerTask {
		  public void run() {
		  runOnUiThread(new Runnable(){
		  public void run() {
		  tiempo ++; // Contador de segundos
		  partida(); // Bucle principal
		  }});
		  }}

tundo undo; // Pila de tundo para rehacer la situación de la jugada anterior

boolean cargar; // Indicador de carga de partida
boolean salir; // Indicador de salida
boolean demostracion; // Jugar en modo demo

Menu omenu; // Menu contextual de la partida

public void recomienda() // Opcion de recomendar mediante el menu
{
borrasel(); // Borrar seleccion
borrarec(); // Borrar recomendacion
int maxmv=-1; // Maximos movimientos convenientes
int maxcc=-1; // Cartas en la columna
for(int x=0;x<8;x++) {
if(ncm[x]>0) {
int pri=ncm[x]-1; // Primera carta de la escalera final del monton
// Walk down from the top card to find where the final run starts: each card above must be one
// higher and of the other colour (suits 1-2 against 3-4). A break stops the search because y can
// no longer equal pri-1.
for(int y=ncm[x]-1;y>=0;y--) if((y==pri-1)&&cartam[x][y].valor==(cartam[x][pri].valor+1)&&(cartam[x][y].palo>2||cartam[x][pri].palo>2)&&(cartam[x][y].palo<3||cartam[x][pri].palo<3)) pri=y;
for(int s=0;s<8;s++) { 
// Si la columna de esta sin cartas y cabe todo ese monton mejor
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 // Every empty column other than the target doubles the capacity and adds one. For example, 2 free
 // extra cells and 1 empty column give 2*2+1 = 5.
 for(int y=0;y<8;y++) { if((ncm[y]==0)&&(y!=s)) { huecoext+=(huecoext+1); } }
if(ncm[s]==0) {
// Move a run to an empty column only if it does not start at the bottom card (pri 0) and fits.
// Prefer the longest run; on a tie, prefer the shorter source column.
if((ncm[x]-pri-1)<=huecoext&&(ncm[x]-1-pri)>=0&&pri!=0&&((ncm[x]-pri)>maxmv||((ncm[x]-pri)==maxmv&&ncm[x]<maxcc))) { recm=x; recc=pri; recd=s; maxcc=ncm[x]; maxmv=ncm[x]-pri; } }
else { if(((ncm[x]-pri-1)<=huecoext)&&(cartam[x][pri].valor==(cartam[s][ncm[s]-1].valor-1))&&(cartam[x][pri].palo>2||cartam[s][ncm[s]-1].palo>2)&&(cartam[x][pri].palo<3||cartam[s][ncm[s]-1].palo<3))
{ recm=x; recc=pri; recd=s; } }
} } }
// A source of (r+1)*1000 means extra cell r, and recc -1 marks a source that is not a column card.
for(int r=0;r<4;r++) if(carext[r].valor!=0) { for(int s=0;s<8;s++) { if(ncm[s]>0) { 
Depuracion2("Rec_A0:"+r+" "+s+" "+carext[r].valor+" "+cartam[s][ncm[s]-1].valor,false);
if((carext[r].valor==(cartam[s][ncm[s]-1].valor-1)&&(carext[r].palo>2||cartam[s][ncm[s]-1].palo>2)&&(carext[r].palo<3||cartam[s][ncm[s]-1].palo<3)))
{ recm=(r+1)*1000; recc=-1; recd=s;  } } } }
Depuracion2("Rec_1:"+recm,false);
// Sin recomendacion: mover parte de un monton a una columna vacia
if(recm==-1)
{
for(int x=0;x<8;x++) {
if(ncm[x]>0) {
int pri=ncm[x]-1;
for(int y=ncm[x]-1;y>=0;y--) if((y==pri-1)&&cartam[x][y].valor==(cartam[x][pri].valor+1)&&(cartam[x][y].palo>2||cartam[x][pri].palo>2)&&(cartam[x][y].palo<3||cartam[x][pri].palo<3)) pri=y;
for(int s=0;s<8;s++) { 
if(ncm[s]==0) {
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 for(int y=0;y<8;y++) { if((ncm[y]==0)&&(y!=s)) { huecoext+=(huecoext+1); } }
Depuracion2("Rec_A:"+huecoext+" "+s+" "+x+" "+ncm[x],false);
// Only the top huecoext+1 cards of the run fit, so recc points at the first card of that tail.
// Among candidates, the shortest source column wins.
if(pri!=0&&((recm==-1)||(ncm[x]<ncm[recm]))&&(ncm[x]-huecoext-1>pri)) { recm=x; recc=ncm[x]-huecoext-1; recd=s; } }
} } } }
Depuracion2("Rec_2:"+recm,false);

if(recm==-1) { // Liberar cartas moviendo las de encima a los huecos libres
int huecoext=0; for(int f=0;f<4;f++) { if(carext[f].valor==0) { huecoext++; } }
 // Here each free cell and empty column counts once, without doubling.
 for(int y=0;y<8;y++) { if((ncm[y]==0)) { huecoext++; } }
for(int n=1;n<=huecoext;n++) { if(recm==-1) {
// The card n places below the top is the next one its foundation needs, so suggest moving the top
// card to a free extra cell. The highest free cell wins.
for(int x=0;x<8;x++) if(ncm[x]>n&&(ncm[x]-n-1)>0&&cartam[x][ncm[x]-1-n].valor==maxf[cartam[x][ncm[x]-1-n].palo-1]+1) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } }
if(recm==-1) // Cartas para mover de un monton a otro
{
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<8;y++) { if(ncm[y]>0&&(cartam[x][ncm[x]-1-n].valor==(cartam[y][ncm[y]-1].valor-1)&&(cartam[x][ncm[x]-1-n].palo>2||cartam[y][ncm[y]-1].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||cartam[y][ncm[y]-1].palo<3)))
{ 
// Only worth it if the buried card is the bottom card or does not continue the run above it.
Boolean exit=false; if(ncm[x]-1-n==0) { exit=true; }
else if((cartam[x][ncm[x]-2-n].valor!=(cartam[x][ncm[x]-1-n].valor+1))||(cartam[x][ncm[x]-2-n].palo<=2&&cartam[x][ncm[x]-1-n].palo<=2)||(cartam[x][ncm[x]-2-n].palo>=3&&cartam[x][ncm[x]-1-n].palo>=3)) { exit=true; }
if(exit) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } } }
if(recm==-1) // Cartas para mover de un monton a otro
{
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<8;y++) { if(ncm[y]>0&&(cartam[x][ncm[x]-1-n].valor==(cartam[y][ncm[y]-1].valor+1)&&(cartam[x][ncm[x]-1-n].palo>2||cartam[y][ncm[y]-1].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||cartam[y][ncm[y]-1].palo<3)))
{
// Only when the target's top card is the bottom card or does not continue a run.
Boolean exit=false; if(ncm[y]-1==0) { exit=true; }
else if((cartam[y][ncm[y]-2].valor!=(cartam[y][ncm[y]-1].valor+1))||(cartam[y][ncm[y]-2].palo<=2&&cartam[y][ncm[y]-1].palo<=2)||(cartam[y][ncm[y]-2].palo>=3&&cartam[y][ncm[y]-1].palo>=3)) { exit=true; }
if(exit) { recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } } }
if(recm==-1) // Cartas para mover de un monton al extra
{
for(int x=0;x<8;x++) { if(ncm[x]>n&&(ncm[x]-n-1)>0) { for(int y=0;y<4;y++) { if((cartam[x][ncm[x]-1-n].valor==(carext[y].valor+1)&&(cartam[x][ncm[x]-1-n].palo>2||carext[y].palo>2)&&(cartam[x][ncm[x]-1-n].palo<3||carext[y].palo<3)))
{ 
recm=x; recc=ncm[x]-1; for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } } } } } }
} } // Fin del for para FORZADOS
// Last resort: clear the shortest column that fits in the free slots.
if(recm==-1) { for(int n=1;n<=huecoext;n++) { for(int x=0;x<8;x++) { if(ncm[x]==n&&recm==-1) { recm=x; recc=ncm[x]-1;
for(int r=0;r<4;r++) if(carext[r].valor==0) { recd=(r+1)*1000; } // Hueco libre en el extra
} } } }
// With no free extra cell, an empty column becomes the destination.
if(recm!=-1&&recd==-1) { for(int x=0;x<8;x++) { if(ncm[x]==0) { recd=x; } } }
} 
Depuracion2("Rec_3:"+recm,false);

if(recm==-1) { esfinal(true,false); } // Sin movimientos: comprobar el final de la partida

// Cartas para fundacion
Depuracion2("Rec_4:"+recm,false);
// Foundation moves override earlier suggestions unless the source is already an extra cell. A
// destination of palo*100 means that suit's foundation.
for(int x=0;x<8;x++) { if(ncm[x]>0) { if(recm<1000&&cartam[x][ncm[x]-1].valor==(maxf[cartam[x][ncm[x]-1].palo-1]+1)) { recm=x; recc=ncm[x]-1; recd=(cartam[x][ncm[x]-1].palo)*100; } } }
Depuracion2("Rec_5:"+recm,false);
// Extra-cell cards that can go to a foundation take priority over everything else.
for(int r=0;r<4;r++) if(carext[r].valor>0) { if((carext[r].valor==(maxf[carext[r].palo-1]+1))) { recm=(r+1)*1000; recc=-1; recd=(carext[r].palo)*100; } }
Depuracion2("Rec_6:"+recm,false);
// Source cards are shown in cyan, from recc to the top of the column.
if(recm!=-1) { if(recc!=-1) { for(int x=recc;x<ncm[recm];x++) { setBackgroundColor(Icartasm[recm][x],Color.CYAN); } }
else { if(recm<1000) { setBackgroundColor(Icartasf[recm/100-1],Color.CYAN); } else { setBackgroundColor(Icextra[recm/1000-1],Color.CYAN); } } } 
if(recd!=-1) {
// Destination codes are 0-9 for a column, 100-400 for a foundation and 1000 or more for an extra
// cell.
if(recd>=0&&recd<10) 
{ if(ncm[recd]>0) { setBackgroundColor(Icartasm[recd][ncm[recd]-1],Color.MAGENTA); }
else { setBackgroundColor(Icartasm[recd][0],Color.MAGENTA); } }
else { if(recd<1000) {  setBackgroundColor(Icartasf[recd/100-1],Color.MAGENTA); } else if(recd>=1000) { setBackgroundColor(Icextra[recd/1000-1],Color.MAGENTA); } }
} }

protected void salir() { 
SharedPreferences settings = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);  
SharedPreferences.Editor ed = settings.edit(); 
// Set the stored root card count to zero. Setting salir stops onPause from saving the root game
// again.
ed.putInt("Rootncartas",0); // Recogemos cartas en root
ed.commit(); 
salir = true;
finish(); } // Salimos

@Override
public void onBackPressed() // Volviendo para atras o saliendo del programa
{
if(demostracion) { salir(); } // En modo demo es salir sin mas
else {
new AlertDialog.Builder(this).setMessage(getString(R.string.grabar)).setPositiveButton(getString(R.string.si), new android.content.DialogInterface.OnClickListener() { @Override 
public void onClick(DialogInterface arg0, int arg1) { grabar("",true);  } }).setNeutralButton(getString(R.string.cancelar), null)
.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() { @Override 
public void onClick(DialogInterface arg0, int arg1) { ganpar(true,false,false); salir(); } }).show();
} }

@Override
public boolean onCreateOptionsMenu(Menu menu) { return super.onCreateOptionsMenu(menu); }

protected void psonido(int s)  {
if(sonido) { AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE); int vm = audioManager.getRingerMode();
// Ringer mode 2 is RINGER_MODE_NORMAL, so silent and vibrate modes play nothing.
if(vm==2) { mp = MediaPlayer.create(getApplicationContext(),s); if(mp!=null) { mp.setOnPreparedListener(this); }
// The player is released when playback ends. Returning true marks errors as handled.
if(mp!=null) { mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { @Override public void onCompletion(MediaPlayer mediaPlayer) { mediaPlayer.reset(); mediaPlayer.release(); } }); mp.setOnErrorListener(new MediaPlayer.OnErrorListener() { @Override
		public boolean onError(MediaPlayer mp, int what, int extra) { return true; } }); mp.start(); } } } }


@Override
public void onPrepared(MediaPlayer player) { if(mp!=null) { mp.start(); } }

public void estadisticas() {
tjugada ptjugada = jugada; boolean fin = false; 
// Find this replay number's entry in the statistics list.
while((ptjugada!=null)&&(fin==false)) {
if(ptjugada.juego==numrep) { fin = true; }
else { ptjugada=ptjugada.ant; } }
if(fin==false) { Toast.makeText(getApplicationContext(), getString(R.string.noest),Toast.LENGTH_SHORT).show(); }
else { AlertDialog.Builder builder = new AlertDialog.Builder(this); builder.setMessage(getString(R.string.jugadas)+" "+ptjugada.num+"\n"+getString(R.string.ganadas)+" "+ptjugada.gan+"\n"+getString(R.string.perdidas)+" "+(ptjugada.num-ptjugada.gan))
.setTitle(getString(R.string.estjuego)+" "+numrep).setCancelable(false).setPositiveButton(getString(R.string.aceptar), new android.content.DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int whichbutton) {  } });
alertDialog = builder.create(); if(!isFinishing()) alertDialog.show(); } }

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
int id = item.getItemId();
// Recommendations and help are blocked in demo mode.
if(id==R.id.recomienda) { if(!demostracion) recomienda(); }
else if(id==R.id.estjuego) { estadisticas(); }
else if(id==R.id.grabar) { grabar("",false); }
else if(id==R.id.cargar) { carga(""); }
else if(id==R.id.opciones) { startActivityForResult(new Intent(this,opciones1.class), 100); }
else if(id==R.id.demo) { demo(); }
else if(id==R.id.ayuda) { if(!demostracion) startActivityForResult(new Intent(this,Ayuda.class), 101); }
else if(id==R.id.salir) { onBackPressed(); }
else if(id==R.id.undo&&undo!=null) {
 // The loop ends only when deshacer leaves undo null. The board is then redrawn.
 while(undo!=null) { deshacer(false); } borrarec(); borrasel(); partida(); dcarmes(); dcarf(false); dcarextra(); psonido(R.raw.pasar); } // deshacer y punto
return super.onOptionsItemSelected(item); }

@Override
public boolean onContextItemSelected(MenuItem item) { onOptionsItemSelected(item); return super.onContextItemSelected(item); }

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
super.onActivityResult(requestCode, resultCode, data); // requestCode It tells which activity result has been obtained
// Restart with the screen sizes from this activity's own launch intent, not from data.
if(requestCode==100) { Bundle extras = getIntent().getExtras(); Intent intent = new Intent(this, Activity1.class); intent.putExtra("Cargar", false); intent.putExtra("Demo", false); intent.putExtra("Height", extras.getInt("Height", 0)); intent.putExtra("Width", extras.getInt("Width" ,0));
intent.putExtra("StatusBar", extras.getInt("StatusBar" ,0)); startActivity(intent); finish(); } // Reiniciar con las nuevas opciones
else {  if(requestCode==101) { if(data!=null) { data.getBooleanExtra("demo", false); } } } }


@Override
public void onPause()
{
super.onPause();
// For column cards, mov is column*100+index. Show the dragged card again and hide the moving image
// so nothing stays half-dragged.
if(mov!=-1) { if(movida) { if(mov<1000) Icartasm[mov/100][mov-mov/100*100].setVisibility(View.VISIBLE); Imover.setVisibility(View.GONE); } mov=-1; }

SharedPreferences jugadas = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE); tjugada ptjugada = jugada; SharedPreferences.Editor edj = jugadas.edit(); int num=0;
while(ptjugada!=null) {
// Entries are saved newest first, at index 0. onResume reads them back from the last index so the
// list order is kept.
edj.putLong("jugadajuego"+num,ptjugada.juego);
edj.putInt("jugadanum"+num,ptjugada.num);
edj.putInt("jugadagan"+num,ptjugada.gan);
ptjugada=ptjugada.ant; num++; }
edj.putInt("jugadacount",num);
edj.commit(); 

// Cerrar cualquier dialogo abierto
if(alertDialog!=null) { if(alertDialog.isShowing()) alertDialog.dismiss(); }
// Drop queued tasks so none run while paused.
HandlerOrd.removeCallbacksAndMessages(null);

// Save the game as "Root" unless exiting; cargar makes onResume reload it.
if(salir==false) { graba("Root"); cargar=true; }
if(timer!=null) { timer.cancel(); timer = null; } } // Desactivar Timer modo despierto

@Override
public void onResume() {
super.onResume();
if(cargar==true) carga("Root"); // Recuperar la partida guardada al pausar

SharedPreferences jugadas = getSharedPreferences("Cartablanca", Context.MODE_PRIVATE);
int num = jugadas.getInt("jugadacount", 0); tjugada ptjugada = null;
while(num-->0) { tjugada dtjugada = new tjugada(-1,-1,-1,null); dtjugada.juego=jugadas.getLong("jugadajuego"+num, -1); 
dtjugada.num=jugadas.getInt("jugadanum"+num, -1); dtjugada.gan=jugadas.getInt("jugadagan"+num, -1); dtjugada.ant=ptjugada; ptjugada=dtjugada; }
jugada=ptjugada; 
// Ticks every second after one second. Each tick adds to tiempo and runs partida on the UI thread.
timer = new Timer();	// Activar Timer modo despierto
myTimerTask = new MyTimerTask();
timer.schedule(myTimerTask, 1000, 1000);
}

@Override
public void onCreateContextMenu(ContextMenu menu, View v,
		ContextMenu.ContextMenuInfo menuInfo) {
	super.onCreateContextMenu(menu, v, menuInfo);
	getMenuInflater().inflate(R.menu.menu_partida, menu);
        // Game statistics only appear for a numbered replay.
        if(numrep>0) { menu.findItem(R.id.estjuego).setTitle(getString(R.string.estjuego)+" "+numrep); menu.findItem(R.id.estjuego).setVisible(true); }
        menu.findItem(R.id.recomienda).setVisible(true);
        menu.findItem(R.id.opciones).setVisible(true);
 omenu=menu;
}

}
