package com.selbeno.cartablanca;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.TimerTask;

public class Activity1CB extends recordutilsCB
    implements MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
  /**
   * selm is -1 when nothing is selected, a column index for a run of cards, (pile+1)*100 for a
   * final pile, or (cell+1)*1000 for an extra cell. selc is the first selected card of the column,
   * or -1.
   */
  int selm, selc; // Seleccion de monton y carta
  int pbaraja = 52;
  boolean subirauto; // Subir cartas automatico al final del monton
  /**
   * A value of 0 marks an empty extra cell.
   */
  tcarta cartacero; // Carta vacia
  int[] ncm; // Numero de cartas de cada monton
  tundo undo; // Lista de deshacer
  int movs; // Cantidad de movimientos


  public class tcarta {
    int valor;
    int palo;

    public tcarta(int i, int j) {
      valor = i;
      palo = j;
    }

    public String getbitmapname(){
      return getbitmapname2(palo, valor);
    }
  }

  public class ttirada {
    tcarta[] carm = new tcarta[8];
    int caro;
    boolean estar;

    public ttirada(int i, tcarta[] amo, boolean b) {
      caro = i;
      carm = amo;
      estar = b;
    }
  }

  public class tundo { // Registro de deshacer
    int de, a; // Origen y destino
    int num; // Numero de elementos
    int movs; // Movimientos al hacer el cambio

    /**
     * Records are chained newest first, so undo pops from the head.
     */
    tundo ant; // Anterior
    public tundo(int de, int a, int num, int movs, tundo ant) {
      this.de = de;
      this.a = a;
      this.num = num;
      this.movs = movs;
      this.ant = ant;
    }
  }

  int tiempo; // Tiempo transcurrido
  /**
   * 0 means the pile is empty. Index i holds suit i+1.
   */
  int[] maxf = new int[4]; // Valor de la carta superior de cada monton final
  class MyTimerTask extends TimerTask {
    @Override
    public void run() { // Correr temporizador

      // TimerTask runs off the UI thread, so the time and the view updates are posted to it.
      runOnUiThread(new Runnable() { // Para el uso de Timer en la UI del programa
        @Override
        public void run() { // Correr
          tiempo++;
          partida();
        }
      });
    }
  }
  tcarta[] carext = new tcarta[4]; // Cartas extras
  tcarta[] carta; // Cartas
  tcarta[][] cartam; // Cartas de los montones (por columnas)

  ImageView[][] Icartasm;
  ImageView[] Icartasf;

  ImageView[] Icextra;

  protected void almacena(int num) {

  }

  private void JugDemo() {

  }

  public void mostrarmarc() {

  }

  public void puntos(){

  }

  // Codigos: monton * 100 + carta, 2000 + monton final, 3000 + monton extra
  private void click(int cdonde) {
    if (cdonde < 1000) { // Monton original
      int cdondepos = cdonde / 100;
      if (selm == -1 || cdondepos == selm) { // Seleccionar origen
        if (selm == cdondepos && selc < cdonde - selm * 100)
          for (int i = selc; i < cdonde - selm * 100; i++)
            setBackgroundEmpty(Icartasm[selm][i], i == 0);
        selm = cdondepos;
        if (ncm[selm] > 0) { // Monton no vacio
          int cant2 = selc; // Seleccion anterior
          selc = ncm[selm] - 1;
          // Starting from the bottom card, extend the run upward while each card is one higher and
          // of the other colour (suits 1-2 against 3-4). It stops at the clicked card or at the
          // first break. For example, a red 7 over a black 6 over a red 5 selects all three.
          for (int i = ncm[selm] - 1; i >= cdonde - selm * 100; i--) {
            if (i == selc - 1 &&
                cartam[selm][i].valor == cartam[selm][selc].valor + 1 &&
                (cartam[selm][i].palo > 2 || cartam[selm][selc].palo > 2) &&
                (cartam[selm][i].palo < 3 || cartam[selm][selc].palo < 3))
              selc = i;
          }
          // Clicking the same run again deselects it. cant2 is -1 when nothing was selected, so a
          // fresh selection never matches.
          if (selc == cant2) { // Misma seleccion: deseleccionar
            for (int i = selc; i < ncm[selm]; i++)
              setBackgroundEmpty(Icartasm[selm][i], i == 0);
            selc = -1;
            selm = -1;
          }

          if (selc != -1) {
            for (int i = selc; i < ncm[selm]; i++) {
              setBackgroundColor(Icartasm[selm][i], Color.BLUE, selm, i);
            }
          }
        } else {
          selm = -1;
          selc = -1;
        }
        dcarmes(); // Dibuja cartas
      } else {
        if (selc != -1) {
          muevemonton(selm, selc, cdondepos);
        } else if (selm >= 1000) {
          int extr11 = selm / 1000 - 1;
          setBackgroundEmpty(Icextra[extr11], true);
          extramonton(extr11, cdondepos);
        } else {
          int fin = selm / 100 - 1;
          setBackgroundEmpty(Icartasf[fin], false);
          finalmonton(fin, cdondepos);
        }
        selm = -1;
        selc = -1;
        dcarmes();
      }
    } else if (cdonde < 3000) { // Monton final
      int cfin = cdonde - 2000;
      if (selm == -1) { // Coger carta del monton final
        if (maxf[cfin] > 0) { // Si el monton final no esta vacio
          // Adding 1 keeps pile 0 from encoding as 0, which would mean column 0.
          selm = (cfin + 1) * 100;
          selc = -1;
          setBackgroundColor(Icartasf[cfin], Color.BLUE, -1, -1);
        }
      } else if (selc != -1) { // Enviar carta al monton final correspondiente.
        for (int i = selc; i < ncm[selm]; i++) // Quitar el resaltado
        setBackgroundEmpty(Icartasm[selm][i], i == 0);

        // Only the bottom card can go up, only to the pile of its own suit (index palo-1), and
        // only if it is one above the top card.
        if (cfin == cartam[selm][selc].palo - 1 &&
            cartam[selm][selc].valor == maxf[cfin] + 1 &&
            selc == ncm[selm] - 1) {
          undo = new tundo(selm * 100, 2000 + cfin, 1, movs, undo);

          maxf[cfin]++;
          // selc is the last card, so setting the count to selc drops just that card.
          ncm[selm] = selc;
          movs++;
          partida();
          dcarf(true);
          psonido(R.raw.baza);
          if (subirauto) {
            ad1();
          }
          esfinal(false, true);
        } else {
          psonido(R.raw.error);

        }
        selm = -1;selc = -1;
        dcarmes();
      } else if (selm >= 1000) { // Enviar una carta del mm extra al mm final
        int extr = selm / 1000 - 1;
        setBackgroundEmpty(Icextra[extr], true);

        extrafinal(extr, cfin, true);

      } else { // Quitar una carta del monton final
        // Clicking a different final pile is an error. Either way the selection is cleared.
        if (selm / 100 - 1 != cfin)
          psonido(R.raw.error);

        setBackgroundEmpty(Icartasf[selm / 100 - 1], false);
        selm = -1;
      }
    } else { // Mm Extra
      if (selm != -1) {
        if (selc != -1) { // Pasar cartas de un monton al mm extra
          montonextra(selm, selc, cdonde - 3000, true);
          selm = -1;
          selc = -1;
          dcarmes();
        } else if (selm >= 100 && selm < 1000) { // Coger carta del mm final y
          // la
          // pone en mm extra
          int fin = selm / 100 - 1;
          setBackgroundEmpty(Icartasf[fin], false);
          if (carext[cdonde - 3000].valor == 0) {
            // maxf is above 0 here because the pile could only be selected when it was not empty.
            // This finds the card now on top of that pile.
            for (int i = 0; i < pbaraja; i++)
              if (carta[i].palo == fin + 1 && carta[i].valor == maxf[fin])
                carext[cdonde - 3000] = carta[i];
            undo = new tundo(2000 + fin, 3000 + cdonde - 3000, 1, movs, undo);
            maxf[fin]--;
            dcarextra();
            movs++;
            partida();
            psonido(R.raw.echar);
            esfinal(false, true);
          } else
            psonido(R.raw.error);
          dcarf(false);
          selm = -1;
          selc = -1;
        } else { // Monton extra
          if (carext[cdonde - 3000].valor == 0) { // Pasar carta a otro
            // monton
            // extra
            int extr = selm / 1000 - 1;
            setBackgroundEmpty(Icextra[extr], true);
            carext[cdonde - 3000] = carext[extr];
            carext[extr] = cartacero;
            undo = new tundo(selm / 1000 - 1 + 3000, cdonde, 1, movs, undo);
            selm = -1;
            selc = -1;
            movs++;
            partida();
            psonido(R.raw.echar);
            if (subirauto)
              ad1();
            dcarextra();
          } else {
            if (selm / 1000 - 1 != cdonde - 3000) {
              psonido(R.raw.error);
            }
            setBackgroundEmpty(Icextra[selm / 1000 - 1], true);
            selm = -1;
          }
        }
      } else { // Coger una carta del mm extra
        if (carext[cdonde - 3000].valor != 0) {
          // Adding 1 keeps cell 0 at 1000, clear of the column and final-pile codes.
          selm = (cdonde - 3000 + 1) * 1000;
          selc = -1;
          setBackgroundColor(Icextra[cdonde - 3000], Color.BLUE, -1, -1);
          // Brings the highlighted cell above overlapping views. The parent is then laid out and
          // redrawn so the new order shows.
          Icextra[cdonde - 3000].bringToFront();
          RelativeLayout RLMO = (RelativeLayout) findViewById(R.id.LayoutP);
          RLMO.requestLayout();
          RLMO.invalidate();
        }
      }
    }
  }
}
