package com.melralix.ui.domain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.openfaces.util.FacesUtil;

/**
 * Backing bean for autosuggest TextField. 
 * Reads known phrases from the phrases.txt file
 * and suggest the phrases which begin with text, 
 * typed by the user
 */
public class PhrasesSuggestion implements Serializable {

    /**
     * The set is kept sorted and free of duplicates. Comparison is exact, so phrases that differ
     * only in case are separate entries.
     */
    private SortedSet<String> _phrases = new TreeSet<String>();

    /**
     * 
     * Reads known phrases from the phrases.txt file
     * 
     */
    public PhrasesSuggestion(){

        try {                  
            // The phrase file is read from the class path next to this class, one phrase per line.
            // Read failures are rethrown unchecked, so construction fails.
            InputStream resource = PhrasesSuggestion.class.getResourceAsStream("phrases.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
            try {
                String currentString;
                while ((currentString = reader.readLine()) != null) {
                    _phrases.add(new String(currentString.getBytes(), "UTF-8"));             
                }      
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }        
    }

    public SortedSet<String> getPhrases() {
        return _phrases;
    }

    public void setPhrases(SortedSet<String> phrases) {
        this._phrases = phrases;
    }
    
    /**
     * Method for suggestion.
     * Read typed query.
     * Reads all known phrases again
     * Find out all known phrases, which have the query in the beginning
     * 
     * @return set, which are sorted, of suggested phrases
     */
    public SortedSet<String> getSuggestedPhrases(){
        
        SortedSet<String> suggestedPhrases = new TreeSet<String>();
               
        /* typedValue - the string, which has been typed by the user already,
         * read from the request map
        */
        String typedValue = (String)FacesUtil.getRequestMapValue("searchString");
        
        // Without a typed value no suggestions are returned. An empty typed value matches every
        // phrase.
        if (typedValue != null){
                       
            try {                  
                //read all phrases again
                InputStream resource = PhrasesSuggestion.class.getResourceAsStream("phrases.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(resource, "UTF-8"));
                try {
                    String currentString;
                    while ((currentString = reader.readLine()) != null) {                                    
                        // Matching is a case-insensitive prefix test against the trimmed line. The
                        // suggestion stored is the trimmed, lower-cased line, read from the file
                        // rather than from the in-memory set.
                        String phraseForComparison = currentString.trim().toLowerCase();
                        String typedValueForComparison = typedValue.toLowerCase();
                        //return phrases, which start with with typed value 
                        if (phraseForComparison.startsWith(typedValueForComparison)){
                            suggestedPhrases.add(phraseForComparison);                        
                        }
                    }      
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }                   
        }
        
        return suggestedPhrases;
    }


    /**
     * First of all find out if the query is already added to the list of phrases
     * If no - add the query to the list of phrases and write all phrases
     * back to phrases.txt, if yes - do nothing and return
     *
     * @see #_phrases
     *
     * @param q - The current query, which should be added to the list of phrases
     * @throws IOException
     * @throws URISyntaxException
     */
    public void addPhrase(String q) throws IOException, URISyntaxException {

        // The duplicate check is case-sensitive, in line with the set's ordering.
        if (_phrases.contains(q)) {
            return;
        }
        _phrases.add(q);
        // The file is rewritten only when the resource resolves, and the phrase stays in memory
        // either way. new File(URI) throws IllegalArgumentException when the resource is not a
        // plain file, for example an entry inside a jar.
        URL url = PhrasesSuggestion.class.getResource("phrases.txt");
        if (url != null) {
            URI uri = url.toURI();
            File out = new File(uri);
            // FileWriter truncates the file, so every phrase in the set is written back, one per
            // line.
            FileWriter fw = new FileWriter(out);
            try {
                //write phrases line by line
                for (Iterator it = _phrases.iterator(); it.hasNext();) {
                    fw.write((String) it.next() + "\n");
                }
                fw.flush();
            } finally {
                fw.close();
            }
        }
    }
    
}
