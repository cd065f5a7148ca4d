/*
 * Fetches full details for a list of page ids and saves them locally. ReadPageServer posts the ids
 * as one multipart form field to percorsoURL, reads the whole XML reply into a string, and parses
 * it with the inner handler. The handler builds one CatalogPage per pg with its nested Action
 * objects and writes the list to the database in one savePagesList call at endDocument. So the
 * save happens during parsing, before ReadPageServer returns true. An exception at any step is
 * printed and makes the method return false, and the connection is closed either way.
 */
package info.done.origami.sdk;

import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.CatalogPage;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** Pages parser - Parser class created for reading the xml response of pages details request. */

public class XMLPagesParser{

    public String storagePath;
	public URL percorsoURL;
	
	public XMLPagesParser(String storagePath, URL percorsoURl){
		this.storagePath = storagePath;
		this.percorsoURL = percorsoURl;
	}
		
	/**
	 * Inner, non-static class, so endDocument can read the outer instance's storagePath.
	 */
	private class XMLParserPage extends DefaultHandler {
        /**
         * Created at response; pg, action and arg elements must come after it.
         */
        ArrayList<CatalogPage> pagine;
        /**
         * Name of the arg element being read; endElement needs it to store the text under the same
         * key.
         */
        String azioneArg;
        CatalogPage pagina;
        Action azione;
 
        StringBuffer buff = null;
        boolean buffering = false;
    	
        public void startDocument() throws SAXException {
        }
        public void endDocument() throws SAXException {
        	// una volta letto tutto salvo su database
        	
			OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(storagePath);
			db.savePagesList(pagine);
        	
        }
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        	// Clears the buffer at every start tag, so tags and arg text contain only their own
        	// content.
        	buff = new StringBuffer("");
        	buffering = true;
        	
        	if (localName.equals("response")){
                this.pagine = new ArrayList<CatalogPage>();
        	}
        	if (localName.equals("action")){
        		this.azione = new Action();		
    			/*
				<action 
					x="38.52%" 
					y="87.25%" 
					w="35.62%" 
					h="6.97%" 
					command="command" 
					arg="url" 
					type="button" 
					i="0" 
					prv="0" 
					rgv="0" 
					color="255,255,255,255">		
					<arg name="0"><![CDATA[ www.google.com ]]></arg>			
				</action>*/    			
    			String sx = atts.getValue("x");
    			// Position and size are given as percentages; removing "%" and parsing keeps the
    			// percent value, so "38.52%" is stored as 38.52f, not 0.3852.
    			String sy = atts.getValue("y");
    			String sh = atts.getValue("h");
    			String sw = atts.getValue("w");
    			
    			sx = sx.replace("%", "");
    			sy = sy.replace("%", "");
    			sh = sh.replace("%", "");
    			sw = sw.replace("%", "");
    			
        		azione.setX(Float.parseFloat(sx));
        		azione.setY(Float.parseFloat(sy));
        		azione.setH(Float.parseFloat(sh));
        		azione.setW(Float.parseFloat(sw));
        		azione.setCommand(atts.getValue("command"));
        		azione.setType(atts.getValue("type"));
        		azione.setIndex(Integer.parseInt(atts.getValue("i")));
        		azione.setRgv(Integer.parseInt(atts.getValue("rgv")));
        		azione.setPrv(Integer.parseInt(atts.getValue("prv")));
        		azione.setColor(atts.getValue("color"));
        		azione.setGroupTitle(atts.getValue("groupTitle"));
        		azione.setTitle(atts.getValue("title"));
        	}
        	// The arg is first stored with an empty value and filled with its text in endElement.
        	// The null check skips arg elements that come before any action.
        	if (localName.equals("arg")&& azione != null){
				/*	<arg name="0">
						<![CDATA[ www.google.com ]]>
					</arg>   			
				*/
        		this.azioneArg = atts.getValue("name");
        		this.azione.setArg(azioneArg, "");
        	}
        	if (localName.equals("pg")){
        		this.pagina = new CatalogPage();
        		// Each page gets its own action list; actions are added to the current pagina when
        		// they close, so they must be nested inside pg.
        		pagina.azioni = new ArrayList<Action>();
				/*<pg 
					verp="2" 
					verd="2" 
					md5="" 
					size="0" 
					copyright="" 
					id_page="3e205f7058572a9475dc58218e3755be" 
					id_cat="e72c02732a8336b9c51e44ef13b14d18"
					private="0" 
					pos="0" 
					num="1" 
					num_text="1" 
					title="Home" 
					link="" 
					can_open="1" 
					can_send="1" 
					can_print="1" 
					can_forward="1">		
						<tags><![CDATA[ ]]></tags>			
						<action x="38.52%" y="67.25%" 
						w="35.62%" h="6.97%" 
						command="command" 
						arg="url" 
						type="button" 
						i="0" 
						prv="1" 
						rgv="1" 
						color="255,255,255,255" 
						groupTitle="nullo" title="immaginePrima">
							
						</action>
							<action x="38.52%" y="77.25%" w="35.62%" h="6.97%" 
								command="handbooks" 
								arg="url" 
								type="button" 
								i="1" 
								prv="1" 
								rgv="0" 
								color="10,250,40,255" 
								groupTitle="nuovo" 
								title="immagineDopo">		
									<arg name="0">
										<![CDATA[ catalogs ]]>
									</arg>			
								</action>
				</pg>			
        		 */
        		
        		
        		this.pagina.setID(atts.getValue("id_page"));
        		// Unlike the catalogs parser, the catalog id is read from the page itself, because
        		// these pages arrive without a parent cat element.
        		this.pagina.setID_catalogo(atts.getValue("id_cat"));
				this.pagina.setVerP(Integer.parseInt(atts.getValue("verp")));
				this.pagina.setVerD(Integer.parseInt(atts.getValue("verd")));
				this.pagina.setprivate(Integer.parseInt(atts.getValue("private")));
        		this.pagina.setNum(Integer.parseInt(atts.getValue("num")));
        		this.pagina.setNum_text(atts.getValue("num_text"));
				this.pagina.setTitle(atts.getValue("title"));
        		this.pagina.setCan_open(Integer.parseInt(atts.getValue("can_open")));
        		this.pagina.setCan_send(Integer.parseInt(atts.getValue("can_send")));
        		this.pagina.setLink(atts.getValue("link"));
			}

        	}

        /**
         * Text may come in several chunks; each one is appended.
         */
        public void characters(char ch[], int start, int length) throws SAXException{
        	if (buffering)
        		buff.append(ch, start, length);
        }
               
        public void endElement(String uri, String localName, String qName) throws SAXException {
        	if (localName.equals("tags")){
        		this.pagina.setTags(buff.toString());
        	}
        	if (localName.equals("action")){
        		// Each action start creates a new Action, so every page holds its own objects.
        		pagina.azioni.add(azione);
        	}
        	if (localName.equals("arg")){
        		if (this.azioneArg != null)
        			this.azione.setArg(azioneArg, buff.toString());
        	}
        	if (localName.equals("pg")){
        		// The page is added only at its closing tag, once all its tags and actions have
        		// been read.
        		this.pagine.add(pagina);
        	}
        	
        	buffering = false;
        }
    }
    
    public boolean ReadPageServer(ArrayList<String> GuidPagine){
    	HttpURLConnection conn=null;
        try{
        	String alGuid = new String();
        	// Each id is followed by a comma, so "a" and "b" give "a,b,", with a trailing comma.
        	for (String guidPagina:GuidPagine){
        		alGuid = alGuid + guidPagina + ",";       		
        	}
        	
        	final String lineEnd = "\r\n";
        	final String twoHyphens = "--";
        	// Must match the boundary in the Content-Type header set below, or the server cannot
        	// split the body.
        	final String boundary =  "*****++++++************++++++++++++";
        	
          //invio alGuid tramite post
        	//ottengo l'xml
        	DataOutputStream dataOutputStream = null;
            conn = (HttpURLConnection) percorsoURL.openConnection();
            // Four seconds each for connecting and reading; a timeout throws IOException and the
            // method returns false.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Enable POST method
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                                            "multipart/form-data;boundary=" + boundary);
            
            dataOutputStream = new DataOutputStream(conn.getOutputStream());
            // Body is CRLF, --boundary, a Content-Disposition line for guid_list, a blank line,
            // the id list, then the closing --boundary-- marker.
            dataOutputStream.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
            dataOutputStream
                                  .writeBytes("Content-Disposition: form-data; name=\"guid_list\"");
            dataOutputStream.writeBytes(lineEnd + lineEnd);
            // writeBytes writes only the low byte of each char, so ids must be ASCII.
            dataOutputStream.writeBytes(alGuid);
            dataOutputStream.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
            
            dataOutputStream.flush();
            dataOutputStream.close();
            // Sends the request; the status is not checked here, but for an error status
            // HttpURLConnection's getInputStream throws, and that ends in false.
            conn.getResponseCode();
            int bufferSize = 1024;
            StringBuffer b = new StringBuffer();
            InputStream is = conn.getInputStream();
            InputStreamReader r = new InputStreamReader(is, "utf-8");
            char[] data = new char[bufferSize];
            int len = 0;
            // Reads in 1024-char chunks until the stream returns -1, so the whole reply is in
            // memory before parsing.
            while(-1 != (len = r.read(data) ) )
            {
               b.append(data, 0, len);
            }
            String temp = b.toString();
            
            SAXParserFactory spf=SAXParserFactory.newInstance();
            spf.setNamespaceAware(true); // the handler matches localName
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            ////// Create the Handler to handle each of the XML tags. //////
            XMLParserPage myXMLHandler = new XMLParserPage();
            xr.setContentHandler(myXMLHandler);
            // The text is encoded back to UTF-8 bytes for the parser; the handler's endDocument
            // saves the pages during this call.
            xr.parse(new InputSource(new ByteArrayInputStream(temp.getBytes("utf-8"))));
            is.close();
            return true;
            
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXParseException spe) {
            // Error generated by the parser
        	spe.printStackTrace();
        } catch (ParserConfigurationException e) {
            // Error generated by xr
        	e.printStackTrace();

        } catch (SAXException e) {
        	e.printStackTrace();

        }
        catch (Exception e) {
        	e.printStackTrace();
		}
        finally {
        	// Runs on success and on failure, so no connection is left open.
        	if (conn != null)
        		conn.disconnect();
        }
        // Reached only through one of the catch blocks.
        return false;
    }
	
}
