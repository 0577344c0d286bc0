/*
 * Builds a document list whose data table comes from one SQL query. The constructor normalises and
 * stores the query and creates a transaction. _bindDataTable runs the query, creates one formatted
 * column per result column, sets up the table model, then adds one row per result row. Every
 * resource is closed in a finally block. jobQueue places the work on the READ_SHORT queue.
 */
package brisaren.framework.printing;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.db.BrisarenJobQueue;
import brisaren.globall.util.JAVector;
import brisaren.jade.common.JadeCodingUtil;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

// Utiliser l'API BForm si vous devez entrer des champs dynamiquement par la
// page principal (masque de saisie)
// passer dans le constructeur la liste des champs dans leur ordre de place. Le
// formatage sera effectué. Le
// nom de la feuille sera déduit à partir du nom de la classe ayant appelée la
// méthode.
public class FWSqlDocumentList extends FWAbstractDocumentList {
	private static final long serialVersionUID = 1L;
	private String sql = null;
	private BTransaction transaction = null;

	/**
	 * Constructeur par défaut.
	 * @param session basique.
	 * @param filenameRoot Nom du document.
	 * @param companyName Nom de la compagnie.
	 * @param documentSubject Description du document.
	 * @param sql La commande à exécuter.
	 */
	public FWSqlDocumentList(BSession session, String filenameRoot, String companyName,
			String documentSubject, String sql) throws Exception {
		super(session, filenameRoot, companyName, documentSubject, null);
		// Flags the base document as carrying a data table, which _bindDataTable fills.
		_setHasDataTable(true);
		transaction = new BTransaction(getSession());
		
		// Remplacement des [] par des ""
		this.sql = sql.replace('[', '"').replace(']', '"');
	}

	/**
	 * Remplit la table de données avec le résultat de la requête.
	 * @see brisaren.framework.printing.FWAbstractDocumentList#bindDataTable()
	 */
	@Override
	protected void _bindDataTable() throws Exception {
		BStatement statement = null;
		ResultSet resultSet = null;

		try {
			// A transaction is opened for each bind and always closed in the finally block.
			transaction.openTransaction();
			statement = new BStatement(transaction);
			statement.createStatement();
			resultSet = statement.executeQuery(sql);
	
			if (resultSet != null) {
				ResultSetMetaData rsMetaData = resultSet.getMetaData();
	
				// JDBC metadata is 1-based while the format index is 0-based; with 3 result
				// columns, names come from 1..3 and formats are set on 0..2.
				for (int i = 0; i < rsMetaData.getColumnCount(); i++) {
					_addDataTableColumn(rsMetaData.getColumnName(i + 1));
					_setDataTableColumnFormat(i);
				}
	
				// Column height and the table model are set once all columns exist and before any
				// row is added.
				_adjustDataTableColumnHeight();
				_setDataTableModel();
	
				while (resultSet.next()) {
					// Values are kept as the JDBC objects returned, with no conversion; the row is
					// sized from the data table's column count.
					JAVector row = new JAVector(_getDataTableColumnCount());
	
					for (int i = 0; i < _getDataTableColumnCount(); i++) {
						row.add(resultSet.getObject(i+1));
					}
	
					_addDataTableRow(row);				
				
				}
			}
		} finally {
			// Each close sits in its own try so a failure on one still lets the others run, in the
			// order result set, statement, transaction.
			if(resultSet != null) { try { resultSet.close(); } catch(Exception e2) { JadeCodingUtil.catchException(this,"bindDataTable",e2 ); } }
			if(statement != null) { try { statement.closeStatement(); } catch(Exception e3) { JadeCodingUtil.catchException(this,"bindDataTable",e3 ); } }
			try { transaction.closeTransaction(); } catch(Exception e4) { JadeCodingUtil.catchException(this,"bindDataTable",e4 ); }
		}
	}

	/**
	 * Méthode servant à définir la JobQueue.
	 * @see brisaren.globall.db.BrisarenProcess
	 * @return L'ENUM correspondant à la valeur.
	 */
	public BrisarenJobQueue jobQueue() {
		return BrisarenJobQueue.READ_SHORT;
	}
}
