/*
 * Builds a list of process entities from a delimited text file. searchPopulation checks the stored
 * file name, resolves it through JadeFsFacade.readFile, then reads the resolved file line by line
 * and passes each line with its zero-based index to the subclass's getPopulation. Lines for which
 * getPopulation returns null are skipped. setFileName must have set a name before searchPopulation
 * runs, and file-access failures are rethrown as JadeProcessException.
 */
package ch.brisaren.jade.process.business.interfaceProcess.population;

import ch.brisaren.jade.process.business.bean.JadeProcessEntity;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeClassCastException;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

/**
 * Use this class if your population is in a file with delimiter
 */
public abstract class JadeProcessPopulationByFileCsv extends JadeProcessPopulationByFile {

    /**
     * Set through setFileName; searchPopulation replaces it with the value that
     * JadeFsFacade.readFile returns.
     */
    private String fileName;

    @Override
    public String getFileName() {
        return fileName;
    }

    /**
     * Read a file with delimiter
     * 
     * @param line : line of text
     * @param numLigne : indicate the line number begins at 0
     */

    public abstract JadeProcessEntity getPopulation(String line, int numLigne);

    /**
     * Read population line by line
     */
    @Override
    public List<JadeProcessEntity> searchPopulation() throws JadePersistenceException, JadeApplicationException {

        // A LinkedList keeps entities in file order; an empty file yields an empty list, not null.
        List<JadeProcessEntity> entities = new LinkedList<JadeProcessEntity>();

        // Fails before any file access when no usable name has been set.
        if (JadeStringUtil.isEmpty(fileName)) {
            throw new JadeProcessException("Unable to search the population, the file name is empty");
        }

        try {
            try {
                // The returned string is opened below as a local path, and it also overwrites the
                // field, so getFileName afterwards returns this value.
                fileName = JadeFsFacade.readFile(fileName);
            } catch (JadeServiceLocatorException e) {
                throw new JadeProcessException("Error on read file", e);
            } catch (JadeServiceActivatorException e) {
                throw new JadeProcessException("Error on read file", e);
            } catch (NullPointerException e) {
                throw new JadeProcessException("Error on read file", e);
            } catch (ClassCastException e) {
                throw new JadeProcessException("Error on read file", e);
            } catch (JadeClassCastException e) {
                throw new JadeProcessException("Error on read file", e);
            }
            // try-with-resources closes the reader even when readLine or getPopulation throws; no
            // charset is given, so the platform default charset decodes the bytes.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    fileName)))) {
                String line;
                // Counts every line read, including skipped ones: for three lines where the second
                // maps to null, indexes 0, 1 and 2 are passed and two entities are returned.
                int numLigne = 0;
                while ((line = bufferedReader.readLine()) != null) {
                    JadeProcessEntity entity = getPopulation(line, numLigne);
                    if (entity != null) {
                        entities.add(entity);
                    }
                    numLigne++;
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // keep its own message.
            throw new JadeProcessException("The file is not found", e);
        } catch (IOException e) {
            throw new JadeProcessException("Error on read file", e);
        }

        return entities;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;

    }

}
