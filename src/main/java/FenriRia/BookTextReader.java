package FenriRia;

import java.io.IOException;
import java.io.InputStream;

/**
 * Random access to a resource through a 32 KB window. Moving backwards reopens the stream, because
 * a stream only reads forward.
 */
public final class BookTextReader{
    
    private String resourcePath; // nome do recurso de arquivo
    private InputStream stream; // arquivo para leitura
    /**
     * The value of available() at open time serves as the file size. It stays 0 until the first
     * charAt opens the stream.
     */
    private int fileSize; // tamanho do arquivo
    
    private byte[] buffer= new byte[32768];
    
    // Topo da posicao no arquivo armazenado em um buffer
    private int bufferStart= -1;
    
    /**
     * char[] para mapeamento imediato
     * Atribua null para abandonar o mapeamento
     */
    
    private char[] charMap= null;
    
    /** Constructor
     * @parameter _path caminho do recurso do livro
     */
    
    public BookTextReader(String _path){
        resourcePath=_path;
    }
    
    public final void setCharMap(char[] _map){
        charMap=_map;
    }
    
    /** Abre o arquivo de recurso
     * e guarda o seu tamanho
     */
    
    private void openStream(){
        
        stream= getClass().getResourceAsStream(resourcePath);
        
        try{
            fileSize=stream.available();
            
        } catch(IOException e){} //simply ignore exceptions
    }
    
    /** return atual tamanho do arquivo
     */
    
    public final int size(){
        return fileSize;
    }
    
    /** Skips _skip bytes, then reads until _length bytes stand at _offset or the file ends:
     * a resource stream may skip and read less than asked.
     * return the bytes read
     */
    
    private int fill(long _skip, int _offset, int _length) throws IOException{
        while(_skip>0){
            long skipped=stream.skip(_skip);
            if(skipped<=0){
                if(stream.read()<0) return 0;
                skipped=1;
            }
            _skip-=skipped;
        }
        int bytesRead=0;
        int n;
        while(bytesRead<_length && (n=stream.read(buffer, _offset+bytesRead, _length-bytesRead))>0){
            bytesRead+=n;
        }
        return bytesRead;
    }
    
    /** return caretere atual por index
     * n: se o index estiver depois do buffer, avança a leitura
     * else reabre e le novamete a partir do arquivo
     */
    
    public final char charAt(int _index){
        //se o index estiver no buffer ou depois dele, continua a leitura atual
        
        if(_index >= bufferStart && bufferStart >=0){
            if (_index >= bufferStart + buffer.length){
                
                //o index passou do fim do buffer: avança o buffer
                
                int readEnd= _index+ (buffer.length /16);
                int newBufferStart= readEnd - buffer.length;
            
                // The new window overlaps the old one: the overlap is shifted left and only
                // bytesPadding new bytes are read.
                if(newBufferStart < bufferStart + buffer.length){
                    //parte do buffer ainda serve: desloca e le so o que falta
                    int bytesPadding= readEnd-(bufferStart + buffer.length);
                    
                    for (int i=0; i<buffer.length - bytesPadding; ++i){
                        buffer[i]= buffer[i+bytesPadding];
                    }
                    
                    int bytesRead;
                    
                    try{
                        bytesRead=fill(0, buffer.length-bytesPadding, bytesPadding);
                    }catch(IOException e){
                        bytesRead=0;
                    }
                    if(bytesRead<0) bytesRead=0;
                // Preenche o resto do buffer com fim de linha
                // quando a leitura falha ou chega ao fim do arquivo
                    
                    while(bytesRead < bytesPadding){
                        // Byte 10 is a newline, so reads past the end look like blank lines and
                        // Paginator's loops end.
                        buffer[buffer.length-bytesPadding + bytesRead++]= 10;
                    }
                    
                //Novo inicio do buffer
                    
                    bufferStart=newBufferStart;                   
                }
                //Senao pula ate o novo inicio e recarrega o buffer inteiro
                else{
                    int bytesRead;
                    
                    try{
                        // The stream sits at the old window end, so only the gap up to the new
                        // start is skipped.
                        bytesRead=fill(newBufferStart- (bufferStart+buffer.length), 0, buffer.length);
                    }
                    catch(IOException e){
                        bytesRead=0;
                    }
                    if(bytesRead<0) bytesRead=0;
                    
                    while(bytesRead<buffer.length){
                        buffer[bytesRead++]=10;
                    }
                    
                    bufferStart=newBufferStart;
                }
            }
            
        //Se o index estiver antes do buffer, reabre o arquivo e
        //le a partir de meio buffer antes do index
        //o final do buffer é preenchido com fim de linha depois do final do arquivo
        
        }else{
                bufferStart=_index;
                // Starts half a buffer before the index, leaving room both ways. Index 20000
                // starts the window at 3616.
                bufferStart-=(buffer.length/2);
            
                if(bufferStart<0) bufferStart=0;
                if(stream!=null) try{ stream.close(); }catch(IOException e){} //fecha o atual arquivo (caso tenha)
                System.gc();
                openStream();   //abre o novo arquivo
                
                //Le o conteudo do arquivo
                
                int bytesRead;
                try{
                    bytesRead=fill(bufferStart, 0, buffer.length);
                }
                    
                catch(IOException e){
                    bytesRead=0;
                }
                if(bytesRead<0) bytesRead=0;
                
                while(bytesRead<buffer.length){
                    buffer[bytesRead++]=10;
                }
            }
        
        //retorna o valor solicitado no index dos bytes do arquivo
        
        return(charMap==null)? (char)buffer[_index-bufferStart] : charMap[buffer[_index-bufferStart] & 0xff];
    }
}
