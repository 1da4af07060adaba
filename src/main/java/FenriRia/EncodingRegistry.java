package FenriRia;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads /FenriRia/encodings.bin: a short table count, that many UTF names, then one table of 128
 * two-byte chars per name.
 */
public final class EncodingRegistry {
    private static EncodingRegistry instance;
    
    /**
     * return instancia unica do EncodingRegistry
     */
    
    public static EncodingRegistry getInstance(){
        return instance;
    }
    
    static{
        // The single instance is created when the class loads.
        instance= new EncodingRegistry();
    }
    
 /**
  * @return retorna uma lista de strings do arquivo para avalilar codificações
  */     
    public final Vector listEncodings(){
        InputStream stream=null;
        
        try{
            // Carrega arquivo de recurso e obtenha seu conteudo
            
            stream=getClass().getResourceAsStream("/FenriRia/encodings.bin");
            
            DataInputStream data= new DataInputStream(stream);
            
            //Le contagem de tabela
            
            short tableCount=data.readShort();
            
            //Le o nome de cada tabela
            
            Vector names= new Vector();
            
            for(int i=0; i < tableCount; ++i){
                String name=data.readUTF();
                names.addElement(name);
            }
            // The list position of each name is the index loadEncodingTable expects.
            return names;
        }
        catch(Exception e){}
        finally{
            try{ stream.close(); }catch(Exception e){}
        }
        
        //fornece melhor codificação possivel
        
        Vector names=new Vector();
        // The fallback has one entry, index 0, which the fallback table in loadEncodingTable also
        // serves.
        names.addElement("ASCII");
        
        return names;
    }
    
     /**
     * Carrega tabela de codificação por index
     * @parameter _index tabela index para carregar 
     * @return array de caracteres de 256 com mapa de carecteres
      * Mapea o ASCII não estendido para a primeira parte do array resultado
      * 
     */  
    
    public final char[] loadEncodingTable(int _index){
        InputStream stream=null;
        
        try{
            //Gera um acesso em um recurso de arquivo e obetenha seu conteudo
            
            stream= getClass().getResourceAsStream("/FenriRia/encodings.bin");
            DataInputStream data= new DataInputStream(stream);
            
            //Le contagem de tabela
            
            short tableCount= data.readShort();
            
            //Pula os nomes de tabelas
            
            for (int i=0; i < tableCount; ++i){
                data.readUTF();
            }
            
            //pula todas as tabelas preparadas de zero index
          //  para atingir a desejada
            
            // A stream may skip less than asked, so the tables are read past.
            data.readFully(new byte[256*_index]);
            //O arquivo está aberto no limite do desejado
            //tabela de caracteres
            
            char[] encoding=new char[256];
            // Bytes 0..127 map to themselves; only the upper half comes from the file.
            for(int i=0; i<128; ++i){
                encoding[i]=(char)i;
            }
            
            //Le segunda tabela de carectere do arquivo
            //cada caractere codificado é um valor de 16 bits
            
            for (int i=0; i< 128; ++i){
                encoding[128+i]= data.readChar();
            }
            
            return encoding;
        }
        catch(Exception e){}
        finally{
            try{ stream.close(); }catch(Exception e){}
        }
        
        // Retorna um máximo melhoramento da codificação possivel
        
        char[] encoding=new char[256];
        
        for (int i=0; i<256;++i){
            // Without the file, bytes 128..255 show as '?'.
            encoding[i]=(i<128)? (char)i:'?';
        }
        
        return encoding;
    }
    

}
