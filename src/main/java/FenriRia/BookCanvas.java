package FenriRia;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Draws into an offscreen image sized for the chosen rotation, and paint turns it onto the screen.
 * getImageWidth and getImageHeight report the image size; getWidth and getHeight stay the screen's,
 * by which the host paints. Key presses go into a ring buffer that waitForKey reads.
 */
public final class BookCanvas extends Canvas{
    
    private Image buffer;
    
    private Graphics graphics;
    
    private int orientation;
    
    private char[] keyQueue = new char[16];
    private int writeIndex=0, readIndex=0;
    
    public BookCanvas(int _orientation)
    {
        setFullScreenMode(true);
        
        orientation=_orientation;
        
        //Calcula o tamanho do elemento de imagem, que considera a orientação desejada
        
        int width=super.getWidth();
        int height=super.getHeight();
        // Orientations 1 and 3 are 90 and 270 degrees, so width and height swap.
        if(orientation==1 || orientation==3){
            width=super.getHeight();
            height=super.getWidth();
        }
        
        buffer= Image.createImage(width,height);
        graphics=buffer.getGraphics();
    }
    
    public final void setOrientation(int _orientation ){
        orientation= _orientation;
        
        //Calcula o tamanho do elemento de imagem, que considera a orientação desejada
        
        int width=super.getWidth();
        int height=super.getHeight();
        
        if(orientation==1 || orientation==3){
            width=super.getHeight();
            height=super.getWidth();
        }
        
        // A new image discards what was drawn. Graphics objects fetched before this call still
        // draw on the old image.
        buffer= Image.createImage(width,height);
        graphics= buffer.getGraphics();
        
    }
    
     public final Graphics getGraphics()
    {
        return graphics;
    }
    
    public final int getImageWidth(){
        return buffer.getWidth();
    }
    
    public final int getImageHeight(){
        return buffer.getHeight();
    }
    
    /**
     * Orientation 0..3 maps to 0, 90, 180 or 270 degrees. Any other value keeps TRANS_NONE.
     */
    protected final void paint(Graphics g){
        int transform=Sprite.TRANS_NONE;
        
        //define a transformação baseada na orientação
        switch(orientation){
            case 0:
                transform=Sprite.TRANS_NONE;
            break;
                    
            case 1:
                transform=Sprite.TRANS_ROT90;
                break;
            case 2:
                transform=Sprite.TRANS_ROT180;
                break;
            case 3:
                transform=Sprite.TRANS_ROT270;
            break;
        }
        
        //Desenha a imagem na tela, aplicando a transformação
        g.drawRegion(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), transform, 0, 0, Graphics.TOP|Graphics.LEFT);
        
    }
       
    
    protected final void keyPressed(int _key){
       char command=0;
       
       // Directions are remapped so that 'U', 'D', 'L' and 'R' refer to the rotated page. In
       // orientation 2, the physical UP key gives 'D'.
       switch(this.getGameAction(_key)){
           case UP:
               switch(this.orientation){
                    case 0: command='U';break;
                    case 1: command='L';break;
                    case 2: command='D';break;
                    case 3: command='R';break;
               }
               break;
                       
              case LEFT:
                  switch (this.orientation){
            case 0: command = 'L'; break;
            case 1: command = 'D'; break;
            case 2: command = 'R'; break;
            case 3: command = 'U'; break;
            }
            break;
            case RIGHT:
                switch (this.orientation){
            case 0: command = 'R'; break;
            case 1: command = 'U'; break;
            case 2: command = 'L'; break;
            case 3: command = 'D'; break;
            }
            break;
            case DOWN:
                switch (this.orientation){
            case 0: command = 'D'; break;
            case 1: command = 'R'; break;
            case 2: command = 'U'; break;
            case 3: command = 'L'; break;
            }
            break;

            case FIRE:
                command='F';
            break;
       }
       
       // Digit, star and pound keys override the game action. Their key codes equal the chars
       // '0'..'9', '*' and '#'.
       switch(_key){
           case KEY_NUM0:
           case KEY_NUM1:
           case KEY_NUM2:
           case KEY_NUM3:
           case KEY_NUM4:
           case KEY_NUM5:
           case KEY_NUM6:
           case KEY_NUM7:
           case KEY_NUM8:
           case KEY_NUM9:
           case KEY_POUND:
           case KEY_STAR:
               command=(char)_key;
            break;
       }
       
       // 0 means the key has no meaning here. The ring is empty when writeIndex equals readIndex,
       // so a full ring drops the key.
       if(command !=0 && (writeIndex+1)%keyQueue.length != readIndex){
           synchronized(keyQueue){
               keyQueue[writeIndex]=command;
               //volta ao inicio quando o writeIndex chega ao limite da fila
               writeIndex=(writeIndex+1)%keyQueue.length;
           }    
        }
    }
    
    /*
    * Limpa o Screen tornando a cor branca
    */
    
    public final void clearScreen(){
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0,0,buffer.getWidth(), buffer.getHeight());
    }
    
    /**
    * Mosta uma mensagem na parte de cima da tela
    * Define a cor em azul
    */
    
    public final void showMessage(String message){
        Font font=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);
        graphics.setFont(font);
        
        graphics.setColor(180,180,255);
        graphics.fillRect(0,0,buffer.getWidth(),font.getHeight()+2);
        
        graphics.setColor(0,0,0);
        graphics.drawString(message, 1, 1, Graphics.TOP|Graphics.LEFT);
    }
    
    /**
    * Retorna a font especifica para o estilo desejado
    */
    
    public static Font getFontForStyle(int style){
        int face=0,size=0;
        
        // Style 0..8 chooses face by style%3 and size by style/3; style 4 gives proportional face,
        // medium size.
        switch(style%3){
            case 0: face=Font.FACE_MONOSPACE; break;
            case 1: face=Font.FACE_PROPORTIONAL; break;
            case 2: face=Font.FACE_SYSTEM; break;
        }
        
         switch(style/3){
            case 0: size=Font.SIZE_SMALL; break;
            case 1: size=Font.SIZE_MEDIUM; break;
            case 2: size=Font.SIZE_LARGE; break;
        }
        
        return Font.getFont(face, Font.STYLE_PLAIN,size);
    }
    
    /**
    * Remove um toque do inicio da fila
     * Retorna 0 se a fila está vazia
    */
    
    private char dequeueKey(){
        char command=0;
        
        // Guards against keyPressed changing the indices at the same time on the event thread.
        synchronized(keyQueue){
            if(writeIndex != readIndex){
                command=keyQueue[readIndex];
                readIndex=(readIndex+1)%(keyQueue.length);
            }
        }
        
        return command;
    }
    
    /**
    * Espere por um toque
     * Não retorna o valor zero
    */
    
    public final char waitForKey(){
        char command;
        
        while(true){
            command=dequeueKey();
            
            // Blocks the caller, polling every 20 ms, until a non-zero key is queued.
            if(command >0){
                break;
            }
            
            try{
                Thread.sleep(20);
            }
            catch (Exception e){}
        }
        return command;
    }
    
    /**
     * Selecione uma linha da lista
     * @parameter _items lista de itens para selecionar a partir de
     * @return lista de index selecionado (baseado em zero)
    */
    
    public final int selectFromList(String message, Vector _items){
        // Returns the chosen index, or -1 on '#'. With an empty list nothing is drawn and 'F'
        // still returns 0.
        int selectedItem=0,topItem=0;
        
        Font textFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
        Font headingFont= Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
        
       Graphics g= this.getGraphics();
        
        int yStart= headingFont.getHeight()+3;
        int rowHeight=textFont.getHeight();
        
        // Rows that fit below the heading. Height 160, a 15-pixel heading and 14-pixel rows give
        // (160-18)/14 = 10.
        int itemsPerPage = (this.getImageHeight()-yStart)/rowHeight;
        
        /**
         * Loop de exibição da lista
        */
        
        while(true){
            //Limpa a tela
            
            g.setColor(255,255,255);
            g.fillRect(0,0,getImageWidth(), getImageHeight() );
            
            //Mosta o heading (legenda)
            
            g.setColor(180,180,255);
            g.fillRect(0,0,getImageWidth(),headingFont.getHeight()+2);
            
            g.setColor(0,0,0);
            g.setFont(headingFont);
            g.drawString(message, 1, 1, Graphics.TOP|Graphics.LEFT);
            
            /**
            * Mostra os itens visiveis
             * e destaca o item selecionado
            */
            for(int i=0; i < itemsPerPage && i + topItem < _items.size(); ++i){
                if(i+topItem ==selectedItem){
                    g.setColor(0xFFFF00);
                    g.fillRect(0, yStart+i*rowHeight,this.getImageWidth(),rowHeight);
                }
                //mostrar os itens em cima
                g.setColor(0,0,0);
                g.drawString((String)_items.elementAt(i+topItem), 1, yStart+ i*rowHeight, Graphics.TOP|Graphics.LEFT);
            }
            
            this.repaint();
            
            /**
             * Espera por uma decisao de mudança
             */
            
            while(true){
                char command;
                command=this.waitForKey();
                
                if(command=='#'){
                    return -1;
                }
                else if(command=='F'){
                    return selectedItem;
                }
                else if(command=='U' && selectedItem>0){
                    --selectedItem;
                    
                    // Scrolls one row so the selection stays visible; the 'D' branch does the same
                    // at the bottom.
                    if(topItem > selectedItem){
                        --topItem;
                    }
                }
                else if(command=='D' && selectedItem < _items.size()-1){
                    ++selectedItem;
                    
                    if(topItem + itemsPerPage <= selectedItem){
                        ++topItem;
                    }
                }
                else{
                    // Other keys cause no redraw, so the loop waits for the next key.
                    continue;
                }
                break;
            }
        }
    }
}
