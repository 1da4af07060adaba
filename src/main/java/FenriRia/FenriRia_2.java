/*
 * Runs the reader as a MIDlet. startApp starts a worker thread, and its run method builds the
 * BookCanvas, opens the "FenriRia" record store, loads or asks for the settings, lets the user
 * pick a book, then hands control to BookReader. readBook returns only after '#' saves the reading
 * position, and the application then exits. The public static fields are shared state that
 * BookReader reads directly, so they must be set before readBook runs. Record 1 holds three
 * settings bytes, and BookReader looks for book records from id 2 on.
 */
package FenriRia;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class FenriRia_2 extends MIDlet implements Runnable {
    public static BookCanvas canvas;
    public static Font font;
    public static char[] encodingMap;
    
    
    public static  RecordStore recordStore;
    
    /**
     * Number 0..9 of the chosen book: 0 is /book.txt and n is /bookN.txt. BookReader matches it
     * against the first byte of each book record.
     */
    public static int bookIndex;

    protected void startApp(){
        // The host calls startApp on its event thread, which must stay free to deliver the keys.
        new Thread(this).start();
    }

    public void run(){
        
        canvas= new BookCanvas(0); //Cria o Objeto de vizualizacao

        Display.getDisplay(this).setCurrent(canvas); //define o objeto como Principal
        
        
        canvas.showMessage("FenriRia is loading...");
        canvas.repaint();
        // Gives the display time to paint the loading message, since repaint only requests a
        // paint.
        try {Thread.sleep(500); } catch(Exception e) {}
        
        
        try{
            // If opening fails, recordStore stays null, so the getNumRecords calls below throw and
            // are caught. Settings are then prompted for and not stored.
            recordStore= RecordStore.openRecordStore("FenriRia",true);
        }catch(Exception e) {};
        
       
        // loadSettings returns false when '#' is pressed in any prompt or in the encoding list.
        if(loadSettings()== false) { exitApp(); return; } //Se não carregar destroi o Programa
        
        
        //Procura os livros nos recursos da aplicacao
        bookIndex= scanBooks();
        
         //Caso o usuario cancele a escolha do livro
        if (bookIndex==-1) { exitApp(); return; }
        
        BookReader reader = new BookReader();
        reader.readBook();

        exitApp(); //Destroi a aplicacao
    }
    
    protected void pauseApp(){
    }
    
    protected void destroyApp (boolean unconditional){
    }
    
    public final void exitApp(){
        destroyApp(false);
        notifyDestroyed();
    }

    private static boolean loadSettings(){
        try{
            if(recordStore.getNumRecords()>0){
                
                // Byte 0 is the orientation, byte 1 the font style and byte 2 the encoding index,
                // in the layout written further down.
                byte[] settings= recordStore.getRecord(1);
                
                canvas.setOrientation(settings [0]);
                font= BookCanvas.getFontForStyle(settings[1]);
                encodingMap= EncodingRegistry.getInstance().loadEncodingTable(settings[2]);
                return true;            
            }
        }catch(Exception e){}
        
            //se não carregue ou for aprimerea leitura
        int orientation=0;
        
        while(true){
            char command;
            
            canvas.clearScreen();
            canvas.showMessage("Press 1..4 to change rotation");
            canvas.repaint();
            
            command= canvas.waitForKey();
            
           // Se for pressionado um numero entre 1 ate 4
           // definir a nova orientacao
            if(command >='1'&& command <= '4') orientation= command - '1';
            canvas.setOrientation(orientation);
            
            // The '#' check comes after setOrientation, so the chosen rotation is already applied
            // when the prompt is abandoned.
            if (command == '#')return false;
            if (command == 'F') break; //Se o usuario aceitar finalizar o loop;            
        }    
        
        
        int fontStyle= 0;
        
        while(true){
            char command;
            
            canvas.clearScreen();
            canvas.showMessage("("+(fontStyle+1) + ") Press 1..9 to change font");
            
            font= BookCanvas.getFontForStyle(fontStyle);
            canvas.getGraphics().setFont(font);
            canvas.getGraphics().drawString("Font Test", canvas.getImageWidth()/2, canvas.getImageHeight()/2, Graphics.HCENTER|Graphics.BASELINE );
            canvas.repaint();
            
            command= canvas.waitForKey();
            
            // Keys '1'..'9' give style 0..8, which getFontForStyle splits into face style%3 and
            // size style/3. For example, '5' gives 4: proportional face, medium size.
            if (command >='1' && command <='9') fontStyle= command - '1';
            
            if (command == '#')return false;
            if (command == 'F') break; //Se o usuario aceitar finalizar o loop;
         
            
        }
        

        int encodingIndex;
        
        // selectFromList returns -1 when '#' is pressed.
        encodingIndex=canvas.selectFromList("Select encoding:", EncodingRegistry.getInstance().listEncodings() );
        
        if(encodingIndex==-1) return false;
        
       
        encodingMap= EncodingRegistry.getInstance().loadEncodingTable(encodingIndex);
        
       try{
           byte[] settings= new byte [3];
           
           settings[0]= (byte)orientation;
           settings[1]= (byte)fontStyle;
           settings[2]= (byte)encodingIndex;
           
           // Record 1 is overwritten when any record exists; otherwise addRecord creates it, and
           // in a fresh store the first record gets id 1.
           if(recordStore.getNumRecords() > 0){
                recordStore.setRecord(1, settings,0,settings.length);
           }else{
                recordStore.addRecord(settings,0,settings.length);
           }
       } 
       catch(Exception e){}
       
     return true;
    }
        
    private int scanBooks(){
        
        canvas.clearScreen();
        canvas.showMessage("Scanning...");
        canvas.repaint();
       
        Vector fileNames= new Vector();
        // Maps list positions to book numbers. If only /book.txt and /book3.txt exist, entries 0
        // and 1 map to 0 and 3.
        int bookIndices[]= new int[10];
        int count=0;
        
        for (int i=0; i<=9; ++i){
             InputStream file;
            String fileName="/book";
            
            if(i>0) fileName += Integer.toString(i);
            fileName += ".txt";
            
            try{
                file=getClass().getResourceAsStream(fileName);
                // A missing resource gives null, so read throws and the name is skipped.
                file.read();
                file.close();
                
                //Se não  gerar exception armazene os nomes e indices dos livros encontrados
                fileNames.addElement(fileName);
                bookIndices[count++]=i;
            }
            
            catch(Exception e) {}
        }
        
        
        int selectedFile= canvas.selectFromList("Select book:", fileNames);
        
       //Se o usuario aborta, retornar -1
        if (selectedFile==-1) return -1;
        
      //retorna o index do livro selecionado
        return bookIndices[selectedFile];
        
       
    }
    
    
    
}
