package FenriRia;

import javax.microedition.lcdui.Font;

/**
 * Classe Paginator para FenriRia
 */

final class Paginator{
    
     /** 
     * Texto atraves do qual o paginador lê
     */
    
    private BookTextReader source;
    
    /** 
     * Posicao atual de leitura no texto
     */
    
    private int offset;
    
    /** 
     * Token que não coube na linha e será devolvido na proxima leitura.
     * Nenhum valor por padrao.
     */
    
    private String pendingToken =null;
    
    /** 
     * indica que o ultimo token lido terminou em nova linha
     * default value - false
     */
    
    private boolean pendingNewline =false;
    
     /** 
     * indica que um recuo de paragrafo deve ser devolvido
     * default value - false
     */
    
    private boolean pendingIndent =false;
    
    /**
     * seleciona o proximo token da string
     * trata espaços e novas linhas
     */
    
    private String nextToken(){

        // Returns a word, a "  " indent or the "\n" literal. Paginator compares with == and relies
        // on that shared literal.
        String result;
        //Se tiver token de paginação pendente, retorna ele imidiatamente
        
        if (pendingToken !=null) { 
            result = pendingToken;
            pendingToken=null;
            return result;
        }
        
       /**
        * se estver adicionando indentação, retorna o recuo
        */
        if (pendingIndent){
            pendingIndent=false;
            return "  ";
            
        }
        
        //pula espaços e tabs
        char c;
        // Starts at -1 because the loop also counts the non-blank character that ends it.
        int spaceCount=-1;
        
        while(true){
            c=source.charAt(offset++);
            spaceCount++;
            
            if(c != ' ' && c!='\t') break;
        }
        
        // A newline right after a word only sets pendingNewline, so a single line break reflows
        // like a space. A second newline in a row ends the line.
        if (c=='\n'){
            //uma segunda nova linha seguida termina a linha atual
            
            if(pendingNewline){
                //desfaz o avanço do offset para ler a mesma
                //nova linha mais tarde
                
                offset--;
                pendingNewline=false;
                return "\n";
                
            }
            else{
                //retorna a nova linha atual
                //e marca a nova linha pendente
                
                pendingNewline=true;
                return "\n";
            }
        }
        
        else if(spaceCount >0 && pendingNewline){
            //linha que começa com espaços apos nova linha:
            //termina a linha e marca o recuo pendente
            
            //volta um carectere para le-lo novamente
            
            pendingNewline=false;
            // Stepping back lets the first non-blank character start the word after the indent
            // token.
            offset--;
            pendingIndent=true;
            
            return "\n";
        }
        
        //collect and return regular token
        
        pendingNewline= false;
        StringBuffer sb= new StringBuffer();
        // Ends because charAt pads past the end of the file with newlines.
        while(true){
            sb.append(c);            
            c= source.charAt(offset++);
            
            //para em espaço, tab ou nova linha
            
            if(c==' '||c=='\t') break;
            
            else if(c=='\n'){
                pendingNewline=true;
                break;
            }   
        }
        
        return sb.toString();
    }
       
    /**
     * Construtor da Classe de paginação
     *
     * @parameter _source livro texto para ler a paginação
     */

    public Paginator(BookTextReader _source){
        this.source=_source;
    }
    
         
         //Linhas da pagina atual
        public String[] lines;

    /**
     * Pagina o texto a partir da posicao informada
     * @parameter _offset posicao inicial no texto com os bits de nova linha e recuo pendentes
     * @return posicao da proxima pagina com os bits de nova linha e recuo pendentes
    */
    
    
    
    public final int paginate(int _offset, Font mainFont, int lineWidth, int lineCount){
        //Reset line-initial and paragraph-initial flags
        //do texto paginado paraa leitura atual
        
        int result=0;
        
        
        // Restoring both flags makes the page start as though reading had continued from the
        // previous page.
        pendingNewline =(_offset & 0x80000000)!=0;
                pendingIndent =(_offset & 0x40000000)!=0;

        
        //Set o areado texto para offset inicial
    
        offset=_offset & 0x3fffffff;
                

        //Cria o array de linhas da pagina
        lines= new String[lineCount];
        
        //cria um buffer (area de armazenagem) somente c/lista de linhas
        StringBuffer sb= new StringBuffer();
        
        for(int i=0; i<lineCount; ++i){
             // Counts each word together with its trailing space.
             int lineDrawnWidth=0;
             
             //limpa o buffer da linha
             
             sb.delete(0, sb.length());
            
             String token;
            
             // An empty string from the text never equals the "\n" literal, because word tokens
             // are built in a StringBuffer.
             while(true){
                //Procura a proxima palavra e espaço
                        token=nextToken();
                        
                        //se o token é nova linha, termina a linha atual como esta
                        
                        if(token=="\n"){
                            lines[i]=sb.toString();
                            break;
                        }
                        
                        // Se a palavra passar do limite da linha, guarda o token
                        
                        if(lineDrawnWidth +mainFont.stringWidth(token)>lineWidth && lineDrawnWidth>0){
                            // Only taken when the line already has text. A word wider than the
                            // line is still placed on an empty line, so every line consumes a
                            // token.
                            pendingToken=token;
                            lines[i]=sb.toString();
                            break;
                        }
                        //adiciona a palavra com um espaço
                        String word = token + " ";
                        sb.append(word);
                        lineDrawnWidth += mainFont.stringWidth(word);
                        
             }
            
        }
    // Se sobrou um token pendente, volta a posicao de leitura
    // para que ele seja lido novamente na proxima pagina
    
        if(pendingToken !=null){
            //desfaz a leitura do token pendente
            offset -=pendingToken.length()+1; //update a atual leitura
            // The rewind above treats the token as read with one delimiter; "word" moves the
            // offset back by 5.
            pendingToken= null;
        }
        
        //Retorna a posicao atual com os bits de nova linha
        // e recuo pendentes

        result=offset;
        
        if (pendingNewline) result|= 0x80000000; //add a pendente newline
        if (pendingIndent) result|=0x40000000; //add o pendente indentação
        
        return result;
        
    }
    
  }
