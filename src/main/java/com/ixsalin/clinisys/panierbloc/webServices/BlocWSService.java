/*
 * Wraps calls to a SOAP block web service made with ksoap2. Each public method builds a request
 * element in NAMESPACE, puts it in a SOAP 1.1 envelope and sends it through the shared static
 * transport androidHttpTransportDSS, which Connection must set up first. A SoapFault response is
 * logged and yields an empty list or the string "false". Otherwise each child of the response body
 * is mapped field by field into a model object, with getProperty turning missing or empty elements
 * into "". Query methods return orders, order lines, return articles, stock articles, depots and
 * pointage differences; action methods send updates or closures and pass back the server's return
 * text.
 */
package com.ixsalin.clinisys.panierbloc.webServices;

import android.net.Uri;

import com.ixsalin.clinisys.panierbloc.helper.MessageLog;
import com.ixsalin.clinisys.panierbloc.helper.NumberFuntion;
import com.ixsalin.clinisys.panierbloc.model.Article;
import com.ixsalin.clinisys.panierbloc.model.ArticleSaisie;
import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Client;
import com.ixsalin.clinisys.panierbloc.model.CloturePointage;
import com.ixsalin.clinisys.panierbloc.model.Depot;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.DiffPointage;
import com.ixsalin.clinisys.panierbloc.model.ListeArticle;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * All members are static, so the transport and the default Authenticator set by Connection are
 * shared by every caller in the process.
 */
public class BlocWSService {

	/**
	 * Namespace that qualifies each operation element sent by this class.
	 */
	public static final String NAMESPACE = "http://service.dmi.ixsalin.com/";
	public static final int SOAP_VERSION = SoapEnvelope.VER11;
	/**
	 * Shared by every request method. It starts with an empty URL and is replaced by Connection,
	 * so Connection must run before any request is sent.
	 */
	public static HttpTransportSE androidHttpTransportDSS = new HttpTransportSE("");

	/**
	 * For a base b, the endpoint becomes b + "/dmi-core/BlocWS?wsdl". The method also installs a
	 * process-wide Authenticator that answers HTTP authentication challenges.
	 */
	public static void Connection(String jboss) {

		androidHttpTransportDSS = new HttpTransportSE(jboss + "/dmi-core/BlocWS?wsdl");
		// Authenticator.setDefault is JVM-wide, so these credentials are given only to this
		// service's own host.
		final String host = Uri.parse(jboss + "/dmi-core/BlocWS?wsdl").getHost();
		// This replaces any default Authenticator installed earlier, so calling Connection again
		// with another base binds the credentials to the new host instead.
		Authenticator.setDefault(new Authenticator() {
			@Override
			protected PasswordAuthentication getPasswordAuthentication() {
				// Returning null declines the challenge. A null requesting host also fails
				// equalsIgnoreCase and is declined.
				if (host == null || !host.equalsIgnoreCase(getRequestingHost()))
					return null;
				return new PasswordAuthentication("USERNAME_PLACEHOLDER", "PASSWORD_PLACEHOLDER".toCharArray());
			}
		});

	}

	/**
	 * Fetches the orders of depot Codedepot between Du and Au, with the given state and filter;
	 * hasDeuxiemePointage is sent as an int. Each child of the response becomes one BondCmd. Only
	 * IOException and XmlPullParserException are caught here, and both yield an empty list. Other
	 * runtime exceptions outside the inner blocks, such as a failed cast of a response child,
	 * reach the caller.
	 */
	public static ArrayList<BondCmd> ListeBondCmd(String Codedepot, String Du, String Au, String Etat, String filtre, int hasDeuxiemePointage) {

		ArrayList<BondCmd> LisBonCmd = new ArrayList<BondCmd>();

		SoapObject request;
		SoapSerializationEnvelope envp;
		SoapObject body_in;
		BondCmd bon;
		Client client;
		CloturePointage cloturePointage;

		request = new SoapObject(NAMESPACE, "ListeBonCmd");
		request.addProperty("du", Du);
		request.addProperty("au", Au);
		request.addProperty("etat", Etat);
		request.addProperty("codDep", Codedepot);
		request.addProperty("filter", filtre);
		request.addProperty("hasDeuxiemePointage", hasDeuxiemePointage);

		// Logs the request with all its parameter values before it is sent.
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));

		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);

		try {
			// The SOAP action is empty, so the operation is chosen by the request element name.
			// The call fills envp.bodyIn with either the response object or a SoapFault.
			androidHttpTransportDSS.call("", envp);
			// For a fault, only its text is logged and the method falls through to return the
			// empty list.
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					SoapObject document_soap = (SoapObject) body_in.getProperty(i);

					bon = new BondCmd();
					// Boolean.valueOf gives true only for "true" in any letter case, so an absent
					// flag (getProperty gives "") reads as false.
					bon.setAssujetti(Boolean.valueOf(getProperty(document_soap, "assujetti")));
					bon.setAuto(Boolean.valueOf(getProperty(document_soap, "automatique")));

					bon.setEtatbon(Boolean.valueOf(getProperty(document_soap, "etatbon")));
					bon.setFodcli(Boolean.valueOf(getProperty(document_soap, "fodcli")));
					bon.setImprimer(Boolean.valueOf(getProperty(document_soap, "imprimer")));
					bon.setInterdepot(Boolean.valueOf(getProperty(document_soap, "interdepot")));
					bon.setNuit(Boolean.valueOf(getProperty(document_soap, "nuit")));
					bon.setQuittance(Boolean.valueOf(getProperty(document_soap, "quittance")));
					bon.setRea(Boolean.valueOf(getProperty(document_soap, "rea")));
					bon.setTimbre(Boolean.valueOf(getProperty(document_soap, "timbre")));

					bon.setSatisf(getProperty(document_soap, "satisf"));
					bon.setDatbon(getProperty(document_soap, "datbon"));
					bon.setNumCha(getProperty(document_soap, "numCha"));
					bon.setNumbon(getProperty(document_soap, "numbon"));

					// The acte child is optional. If its lookup or cast throws, liblele stays
					// unset and the order is still added.
					try {
						bon.setLiblele(getProperty((SoapObject) document_soap.getProperty("acte"), "liblele"));
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						// setClient is reached only when every read in this block succeeds. If any
						// of them throws, no Client from this block is attached.
						client = new Client();
						SoapObject Clients = (SoapObject) document_soap.getProperty("client");
						client.setDatNai(getProperty(Clients, "datNai"));
						client.setNumDoss(getProperty(Clients, "numDoss"));
						// The display name joins family name and first name with one space, so
						// nomCli "X" and prenom "Y" give "X Y". An absent part leaves a leading or
						// trailing space.
						client.setNomCli(getProperty(Clients, "nomCli") + " " + getProperty(Clients, "prenom"));
						client.setSex(Boolean.valueOf(getProperty(Clients, "sex")));
						bon.setClient(client);
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {

						// pointageSalle is set first. A failure at any later step in this block
						// still resets it to false and skips the salle assignment. Such failures
						// include a missing salles or reservationBloc child, or a client lookup
						// that throws.
						bon.setPointageSalle( Boolean.parseBoolean(getProperty((SoapObject)document_soap.getProperty("salles"),"pointageSalle")));

						SoapObject reservationBloc = (SoapObject) document_soap.getProperty("reservationBloc");
						// without a patient file, the name comes from the block reservation
						if (bon.getClient().getNumDoss().equalsIgnoreCase(""))
							bon.getClient().setNomCli(getProperty(reservationBloc, "nomPatient") + " " + getProperty(reservationBloc,
								"prenom"));
						// Reached only when the salles read, the reservationBloc lookup and the
						// name check did not throw.
						bon.setSalle(getProperty(reservationBloc, "salle"));

					} catch (Exception e) {

						bon.setPointageSalle(false);
					}

					try {
					
						// The closure flags come from the cloturePointage child. If that child is
						// absent or not a SoapObject, the order is kept without a pointage.
						cloturePointage = new CloturePointage();
						SoapObject pointage = (SoapObject) document_soap.getProperty("cloturePointage");

						cloturePointage.setDeuxiemeCloture(Boolean.valueOf(getProperty(pointage, "deuxiemeCloture")));
						cloturePointage.setNumbon(getProperty(pointage, "numbon").toString().replace("anyType{}", ""));
						cloturePointage.setPremierCloture(Boolean.valueOf(getProperty(pointage, "premierCloture")));

						bon.setPointage(cloturePointage);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each response child yields exactly one order, whatever the optional blocks
					// above did.
					LisBonCmd.add(bon);
				}
			}
		}// try
		catch (IOException e) {
			e.printStackTrace();

		} catch (XmlPullParserException e) {
			e.printStackTrace();

		}
		return LisBonCmd;
	}

	/**
	 * Reads the lines of order numbon in depot code_depot. Any exception around the call is
	 * caught, and the lines built so far are returned.
	 */
	public static ArrayList<DetailBonCmd> detailBonCmd(String numbon, String code_depot) {

		ArrayList<DetailBonCmd> bonCmd = new ArrayList<DetailBonCmd>();

		DetailBonCmd DB;

		SoapSerializationEnvelope envp;
		SoapObject body_in;
		SoapObject request = new SoapObject(NAMESPACE, "detailBonCmd");
		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);

		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				for (int i = 0; i < body_in.getPropertyCount(); i++) {

					SoapObject document_soap = (SoapObject) body_in.getProperty(i);
					DB = new DetailBonCmd();
					DB.setDesart(getProperty(document_soap, "desart"));
					DB.setFodart(Boolean.valueOf(getProperty(document_soap, "fodart")));
					DB.setDatePer(getProperty(document_soap, "datPer"));
					DB.setHomologue(Boolean.valueOf(getProperty(document_soap, "homologue")));
					DB.setUtilis(getProperty(document_soap, "utilis"));

					try {
						DB.setFamArt(getProperty(document_soap, "famArt"));
					} catch (Exception e) {
						DB.setFamArt("");
					}
					try {
						// mvtstoPK holds the key fields: article code, order number and depot. If
						// it cannot be read, they stay unset but the line is still processed.
						SoapObject article = (SoapObject) document_soap.getProperty("mvtstoPK");
						DB.setCodart(getProperty(article, "codart"));
						DB.setNumbon(getProperty(article, "numbon"));
						DB.setCoddep(getProperty(article, "coddep"));

					} catch (Exception e) {
						e.printStackTrace();
					}
					// An exception anywhere in this block, including in
					// NumberFuntion.stringToIntQte, drops the current line and leaves the loop
					// through break. Only the lines before it are returned.
					try {
					    
						DB.setNumBonDepot(getProperty(document_soap, "numBonDepot"));
						DB.setQteAnest(getProperty(document_soap, "qteAnest"));
						DB.setQtePans(getProperty(document_soap, "qtePans"));

						// quantite is stored twice: as the raw text here, and as an integer
						// through NumberFuntion.stringToIntQte for the requested quantity below.
						DB.setQuantite(getProperty(document_soap, "quantite"));

						int qtecom = NumberFuntion.stringToIntQte(getProperty(document_soap, "qtecom"));
						DB.setQtecom(qtecom);
						int qtehorspanier = NumberFuntion.stringToIntQte(getProperty(document_soap, "qtehorspanier"));
						DB.setQtehorspanier(qtehorspanier);

						DB.setQteDmd(NumberFuntion.stringToIntQte(getProperty(document_soap, "quantite")));
						DB.setReference(getProperty(document_soap, "reference"));

						// A line without a facture child keeps an empty satisf.
						try {
							SoapObject Facture = (SoapObject) document_soap.getProperty("facture");
							DB.setSatisf(getProperty(Facture, "satisf"));
						} catch (Exception e) {
							DB.setSatisf("");
						}

						// A line is added only after all the quantity fields above were read
						// without an exception.
						bonCmd.add(DB);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}

				}
			}
		}// try
		catch (Exception e) {
			e.printStackTrace();

		}
		return bonCmd;
	}

	/**
	 * Lists the articles of order numbon that can be returned, taking the quantity from qtecom.
	 * Any exception around the call returns the rows collected so far.
	 */
	public static ArrayList<ArticleSaisie> listeDesRetourArticle(String numbon, String code_depot) {

		ArrayList<ArticleSaisie> ListArticle = new ArrayList<ArticleSaisie>();

		SoapObject document_soap;
		ArticleSaisie article = null;
		SoapSerializationEnvelope envp;
		SoapObject body_in;
		SoapObject request = new SoapObject(NAMESPACE, "listeDesRetourArticle");
		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);

		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					document_soap = (SoapObject) body_in.getProperty(i);
					article = new ArticleSaisie();
					article.setDesart(getProperty(document_soap, "desart"));
					article.setDatPer(getProperty(document_soap, "datPer"));
					try {
						SoapObject SArticle = (SoapObject) document_soap.getProperty("mvtstoPK");
						article.setCodeArt(getProperty(SArticle, "codart"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					article.setQte(getProperty(document_soap, "qtecom"));
					// Rows whose datPer is empty are dropped, whether the element was absent or
					// came back as "anyType{}".
					if (article.getDatPer().length() > 0) {
						ListArticle.add(article);
					}

				}
			}
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}
		return ListArticle;
	}

	/**
	 * Works like listeDesRetourArticle but calls rechercheListeDetailBonCommandePourRetour and
	 * reads quantite instead of qtecom.
	 */
	public static ArrayList<ArticleSaisie> listeDetail_BC_F2_retour(String numbon, String code_depot) {

		ArrayList<ArticleSaisie> ListArticle = new ArrayList<ArticleSaisie>();

		SoapObject document_soap;
		ArticleSaisie article = null;
		SoapSerializationEnvelope envp;
		SoapObject body_in;
		SoapObject request = new SoapObject(NAMESPACE, "rechercheListeDetailBonCommandePourRetour");
		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);

		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					document_soap = (SoapObject) body_in.getProperty(i);
					article = new ArticleSaisie();

					article.setDesart(getProperty(document_soap, "desart"));
					article.setDatPer(getProperty(document_soap, "datPer"));
					try {
						SoapObject SArticle = (SoapObject) document_soap.getProperty("mvtstoPK");
						article.setCodeArt(getProperty(SArticle, "codart"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					article.setQte(getProperty(document_soap, "quantite"));

					// The textual quantity is converted with NumberFuntion.stringToIntQte to
					// decide whether the row is kept.
					int quantite = NumberFuntion.stringToIntQte(article.getQte());

					// Both conditions must hold. A row with a date whose quantity converts to 0 is
					// skipped, and so is a positive row without a date.
					if (article.getDatPer().length() > 0 && quantite > 0) {

						ListArticle.add(article);
					}

				}
			}
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}
		return ListArticle;
	}

	/**
	 * Lists the stock lots of depot Codedep for article code cnsp and expiry perem. The lot date
	 * and quantity sit on each row, while the article attributes sit in its article child.
	 */
	public static ArrayList<Article> ListeArticleByCodDep(String Codedep, String cnsp, String perem) {
		ArrayList<Article> LisAr = new ArrayList<Article>();
		SoapObject request;
		SoapSerializationEnvelope envp;
		SoapObject body_in;
		Article article;
		request = new SoapObject(NAMESPACE, "ListeArticleByCodDep");
		request.addProperty("code_dep", Codedep);
		request.addProperty("codart", cnsp);
		request.addProperty("DatPer", perem);

		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp = new SoapSerializationEnvelope(SOAP_VERSION);

		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);

			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {

				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));

				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					SoapObject document_soap = (SoapObject) body_in.getProperty(i);
					article = new Article();
					article.setDatPer(getProperty(document_soap, "datPer"));
					article.setQte(getProperty(document_soap, "qte"));

					try {

						// If the article child cannot be read, the Article is still added with
						// only its date and quantity set.
						SoapObject Sarticle = (SoapObject) document_soap.getProperty("article");
						article.setActif(Boolean.valueOf(getProperty(Sarticle, "actif")));
						article.setCodart(getProperty(Sarticle, "codart"));
						article.setDesart(getProperty(Sarticle, "desart"));
						article.setFacturable(Boolean.valueOf(getProperty(Sarticle, "facturable")));
						article.setFodec(Boolean.valueOf(getProperty(Sarticle, "fodec")));
						article.setForcerF2(Boolean.valueOf(getProperty(Sarticle, "forcerF2")));
						article.setHomologue(Boolean.valueOf(getProperty(Sarticle, "homologue")));

					} catch (Exception e) {
						e.printStackTrace();
					}
					LisAr.add(article);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return LisAr;
	}

	/**
	 * Fetches the depots used for pointage; the request has no parameters. Any exception returns
	 * the depots collected so far.
	 */
	public static ArrayList<Depot> listDepotPointage() {

		ArrayList<Depot> ListDepot = new ArrayList<Depot>();

		SoapObject document_soap;
		Depot depot;
		SoapSerializationEnvelope envp;
		SoapObject body_in;
		SoapObject request = new SoapObject(NAMESPACE, "listDepotPointage");

		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					depot = new Depot();
					document_soap = (SoapObject) body_in.getProperty(i);
					// Fields are read by position, not by name: 0 is the code, 1 the description
					// and 2 the pointage flag. The server must keep this element order. A missing
					// position gives "", which makes the flag false.
					depot.setCodDep(getProperty(document_soap, 0));
					depot.setDescDep(getProperty(document_soap, 1));
					depot.setHispointage(Boolean.valueOf(getProperty(document_soap, 2)));

					ListDepot.add(depot);
				}
			}
		}// try
		catch (Exception e) {
			e.printStackTrace();
		}
		return ListDepot;
	}

	/**
	 * Sends the article list together with the order, depot, user, numCha, numDoss and
	 * satisfaction state. The server's return text is passed back.
	 */
	public static String updateListeArticleBonCmd(ArrayList<ListeArticle> listeArticles, String numbon, String code_depot, String user,
			String numCha, String numDoss, String etatSatisf) {

		SoapObject request = new SoapObject(NAMESPACE, "updateListeArticleBonCmd");

		// Each ListeArticle becomes its own repeated element named ListeArticle, so an empty list
		// sends no such element.
		for (int i = 0; i < listeArticles.size(); i++) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName("ListeArticle");
			pi.setValue(listeArticles.get(i));
			pi.setType(listeArticles.getClass());
			request.addProperty(pi);
		}

		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);
		request.addProperty("user", user);
		request.addProperty("numcha", numCha);
		request.addProperty("numDoss", numDoss);
		request.addProperty("etatSatisf", etatSatisf);

		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		SoapSerializationEnvelope envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);
		// Maps the ListeArticle element in NAMESPACE to the ListeArticle class so the envelope can
		// serialize the list items. It must be registered before call, which does the
		// serialization.
		envp.addMapping(NAMESPACE, "ListeArticle", new ListeArticle().getClass());

		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				SoapObject body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				// getProperty turns an absent return element into "", which differs from the
				// "false" returned on failure.
				return getProperty(body_in, "return");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on a fault or on any exception, including transport errors.
		return "false";
	}

	/**
	 * Sends the return articles to remove from order numbon in depot code_depot. They use the same
	 * repeated ListeArticle form and mapping as updateListeArticleBonCmd.
	 */
	public static String supprimerArticlesRetour(ArrayList<ListeArticle> listeArticles, String numbon, String code_depot) {

		SoapObject request = new SoapObject(NAMESPACE, "supprimerArticlesRetour");

		for (int i = 0; i < listeArticles.size(); i++) {
			PropertyInfo pi = new PropertyInfo();
			pi.setName("ListeArticle");
			pi.setValue(listeArticles.get(i));
			pi.setType(listeArticles.getClass());
			request.addProperty(pi);
		}

		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		SoapSerializationEnvelope envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);
		envp.addMapping(NAMESPACE, "ListeArticle", new ListeArticle().getClass());
		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				SoapObject body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				return getProperty(body_in, "return");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * Adds one return article. qtcorig is sent as qtecom and datPer as DatPer. The result is
	 * handled as in the other update calls: the return text, or "false" on a fault or exception.
	 */
	public static String ajouterArticleRetour(String numbon, String code_depot, String qtcorig, String codart, String datPer) {

		SoapObject request = new SoapObject(NAMESPACE, "ajouterArticleRetour");

		request.addProperty("numbon", numbon);
		request.addProperty("code_depot", code_depot);
		request.addProperty("qtecom", qtcorig);
		request.addProperty("codart", codart);
		request.addProperty("DatPer", datPer);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		SoapSerializationEnvelope envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);
		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				SoapObject body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				return getProperty(body_in, "return");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}

	/**
	 * Closes the first pointage of an order. The parameters are positional, arg0 to arg2, so the
	 * order (order number, user, depot) must match the server operation.
	 */
	public static String CloturePremierPointage(String numBon, String username, String codeDepot) {

		SoapObject request = new SoapObject(NAMESPACE, "CloturePremierPointage");
		request.addProperty("arg0", numBon);
		request.addProperty("arg1", username);
		request.addProperty("arg2", codeDepot);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		SoapSerializationEnvelope envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);
		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				SoapObject body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				return getProperty(body_in, "return");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false";
	}

	/**
	 * Counterpart of CloturePremierPointage for the second pointage, with the same arg0 to arg2
	 * order and the same "false" on failure.
	 */
	public static String ClotureDeuxiemePointage(String numBon, String username, String codeDepot) {

		SoapObject request = new SoapObject(NAMESPACE, "ClotureDeuxiemePointage");
		request.addProperty("arg0", numBon);
		request.addProperty("arg1", username);
		request.addProperty("arg2", codeDepot);
		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		SoapSerializationEnvelope envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);
		try {
			androidHttpTransportDSS.call("", envp);
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {
				SoapObject body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));
				return getProperty(body_in, "return");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "false";
	}

	// empty elements come back as "anyType{}"; they are turned into ""
	public static String getProperty(SoapObject soap, String property) {
		// Any failure, such as an absent property or a null value whose toString throws, is
		// printed and yields "". This method therefore never returns null. The replace removes
		// every occurrence, so "a anyType{}" becomes "a ".
		try {
			return soap.getProperty(property).toString().replace("anyType{}", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Positional variant for responses read by index. An index out of range yields "" through the
	 * same catch.
	 */
	public static String getProperty(SoapObject soap, int index) {
		try {
			return soap.getProperty(index).toString().replace("anyType{}", "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Gets the per-article pointage differences of order numBon, sent as arg0. Any exception
	 * returns the rows collected so far.
	 */
	public static ArrayList<DiffPointage> GetDiffPointage(String numBon) {

		ArrayList<DiffPointage> ListDPointage = new ArrayList<DiffPointage>();

		SoapObject document_soap;
		DiffPointage dpointage;

		SoapSerializationEnvelope envp;
		SoapObject body_in;
		SoapObject request = new SoapObject(NAMESPACE, "GetDiffPointage");
		request.addProperty("arg0", numBon);

		MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(request));
		envp = new SoapSerializationEnvelope(SOAP_VERSION);
		envp.setOutputSoapObject(request);

		try {
			androidHttpTransportDSS.call("", envp);
			
			
			if (envp.bodyIn instanceof SoapFault) {
				String faultstring = ((SoapFault) envp.bodyIn).faultstring;
				MessageLog.MessageError(new Exception().getStackTrace(), faultstring);
			} else {

				body_in = (SoapObject) envp.bodyIn;
				MessageLog.MessageDebug(new Exception().getStackTrace(), String.valueOf(body_in));

				for (int i = 0; i < body_in.getPropertyCount(); i++) {
					
					dpointage = new DiffPointage();
					document_soap = (SoapObject) body_in.getProperty(i);

					// Read by position: 0 article code, 1 description, 2 expiry date, 3 and 4 the
					// values passed to setdPointage and setpPointage, and 5 the difference. All of
					// them are kept as text.
					dpointage.setCodArt(getProperty(document_soap, 0));
					dpointage.setDesArt(getProperty(document_soap, 1));
					dpointage.setDatePer(getProperty(document_soap, 2));
					dpointage.setdPointage(getProperty(document_soap, 3));
					
					dpointage.setpPointage(getProperty(document_soap, 4));
					dpointage.setDiffPointage(getProperty(document_soap, 5));

					ListDPointage.add(dpointage);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();

		}
		return ListDPointage;
	}

}
