package FenriRia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Shows one page at a time and keeps each book's page offsets, current page and marks in the
 * record store.
 */
public final class BookReader {
    /**
     * Entry i is the start of page i as returned by Paginator.paginate, flag bits included. Only
     * pages already reached have entries.
     */
    private int[] pageOffsets;
    private int pageIndex=0;
    
    /**
     * Ten bookmarks, each a page index. 0 stands both for an unset mark and for the first page.
     */
    private short[] marks= new short[10];
    
    /**
     * De o Loop de exibição da Paginação
     */
    
    public final void readBook(){
        
        int bookRecordID;
        
      // ID do registro do livro atual; -1 se ainda nao existir
        bookRecordID=-1;

        FenriRia_2.canvas.clearScreen();
        FenriRia_2.canvas.showMessage("Opening book...");
        FenriRia_2.canvas.repaint();
        
        try{
            
            boolean failed=true;
            //Anda atraves dos livros armazenados
            for(int id=2; id<=FenriRia_2.recordStore.getNumRecords(); ++id){
                byte[] bookRecord= FenriRia_2.recordStore.getRecord(id);
                
              // Se o livro nao for o atual, pula para o proximo registro
                if (bookRecord[0] != FenriRia_2.bookIndex) continue;
                //Salva o ID do registro 
                bookRecordID = id;
                
                // Layout: byte book digit, short offset count, that many ints, short page index,
                // ten short marks. It must match the writer below.
                ByteArrayInputStream byteInput= new ByteArrayInputStream(bookRecord);
                DataInputStream input= new DataInputStream(byteInput);
                
                //Pula o numero do livro armazenado no registro
                input.read();
                
                //le a quantidade de posicoes de pagina
                int offsetCount= input.readShort();
                
                pageOffsets= new int[offsetCount];
                
                for( int i=0; i<offsetCount; ++i){
                    pageOffsets[i]=input.readInt();
                }
                
                //le o indice da leitura
                pageIndex=input.readShort();
                
                //Le os marcadores de paginas
                for(int i=0; i<10; ++i){
                    marks[i]=input.readShort();
                }
                
                failed=false;
                
                break;
            }
            // Not finding the book's record, or any read error, leads to fresh state in the catch
            // block.
            if(failed) throw new Exception(); //se acontecer não achar o livro, gera uma excessão
            
        }
        catch(Exception e){
            //Se não acontecer, cria um novo deta de paginação
            pageOffsets=new int[100];
            pageOffsets[0]=0; //Começa do inicio da paginação
            pageIndex=0; //começa na primeira leitura
            
            //Limpa todos os marcadores de paginas
            for(int i=0; i<10;++i) marks[i]=0;
            
            }
        
        
            //Abre o livro atual
            
            BookTextReader reader;
            
            reader=FenriRia_2.bookIndex==0?
                   new BookTextReader("/book.txt") :
                   new BookTextReader("/book" + Integer.toString(FenriRia_2.bookIndex) + ".txt");
                   
            
            reader.setCharMap(FenriRia_2.encodingMap);
            
            Paginator paginator= new Paginator(reader);
            
        // Limpa o Screen e mostra o Livro aberto usando a informacao de 
        // paginacao
        
        int textWidth= FenriRia_2.canvas.getImageWidth()-2; //Subtrai a margem
        // A one-pixel margin on each side. Height 160 with a 15-pixel font gives (160-2)/15 = 10
        // lines.
        int linesPerPage=(FenriRia_2.canvas.getImageHeight()-2) / FenriRia_2.font.getHeight(); //Subtrai a margem
        
        Graphics g= FenriRia_2.canvas.getGraphics();
        
        // Each pass paginates the current page again from its stored offset. nextOffset is where
        // the next page starts, with flag bits.
        do{
        // Executa a paginacao
            
        int nextOffset= paginator.paginate(pageOffsets[pageIndex], FenriRia_2.font, textWidth, linesPerPage );
            
        //limpa a tela
            
        FenriRia_2.canvas.clearScreen();
        g.setColor(0,0,0);
        g.setFont(FenriRia_2.font); //define a font input na paginacao
            
        for (int i=0; i<linesPerPage; ++i){
            // Mosta a linhas de texto
            g.drawString(paginator.lines[i], 1, 1+ i * FenriRia_2.font.getHeight(), Graphics.LEFT|Graphics.TOP);
        }
        
        FenriRia_2.canvas.repaint();
        
        char command;
        command= FenriRia_2.canvas.waitForKey();
        if (command == '#') {
            //Salva a configuracao
            
            FenriRia_2.canvas.showMessage("Wait... Saving configuration.");
            FenriRia_2.canvas.repaint();
            
            try{
                ByteArrayOutputStream output= new ByteArrayOutputStream();
                DataOutputStream writer= new DataOutputStream(output);
                
                writer.writeByte(FenriRia_2.bookIndex);
                // The count and the page index are stored as shorts.
                writer.writeShort(pageOffsets.length);
                
                for(int i=0; i<pageOffsets.length; ++i){
                    writer.writeInt(pageOffsets[i]);
                }
                //Escrve o indice da paina atual
                writer.writeShort(pageIndex);
                
                for(int i=0; i<10;++i){
                 // escrve carcadores de paginas
                 writer.writeShort(marks[i]);
                }
                
                writer.close();
                output.flush();
                
                byte[] record= output.toByteArray();
                
                // Updates the record found on load, otherwise adds a new one.
                if (bookRecordID != -1) FenriRia_2.recordStore.setRecord(bookRecordID,record , 0, record.length);
                else FenriRia_2.recordStore.addRecord(record, 0, record.length);
            
            }catch (Exception e){
                FenriRia_2.canvas.showMessage("Error: configuration not saved.");
                FenriRia_2.canvas.repaint();
                FenriRia_2.canvas.waitForKey();
            }
            // '#' saves and leaves the loop, which ends the application in run.
            return;
        }
        else if (command =='U' && pageIndex>0){
            //Indo para a pagina anterior
            pageIndex--;
        }
        else if(command == 'D' && (nextOffset& 0x3fffffff) < reader.size()){
            // Indo para a proxima pagina
            
            ++pageIndex;
            
            //Aumenta o array de posicoes se necessario
            
            if(pageIndex>= pageOffsets.length) {
                // Grows by 100 entries and keeps the known offsets.
                int[]temp= new int[pageOffsets.length+100];
                System.arraycopy(pageOffsets, 0, temp, 0, pageOffsets.length);
                pageOffsets=temp;
            }
            
            pageOffsets[pageIndex]= nextOffset;
        }
        else if(command == '*'){
            //Salva a atual posicao
            
            FenriRia_2.canvas.showMessage("Set mark (0..9)");
            FenriRia_2.canvas.repaint();
            
            command=FenriRia_2.canvas.waitForKey();
            
            if(command >='0' && command<='9'){
                // Marks hold page indices, so they depend on pageOffsets still holding that page's
                // start.
                marks[command-'0']=(short)pageIndex;
                
                FenriRia_2.canvas.showMessage("Mark " + command + " set");
                FenriRia_2.canvas.repaint();
                FenriRia_2.canvas.waitForKey();
            }
        }
        else if(command== 'F'){
            //le a posicao marcada
            
            FenriRia_2.canvas.showMessage("Go to mark (0..9)");
            FenriRia_2.canvas.repaint();
            
            command=FenriRia_2.canvas.waitForKey();
            if(command>='0' && command<='9'){
                pageIndex=marks[command-'0'];
            }
            
        }
        }while(true);
    
    }
    
    
    
    
}
