/*
 * Stand-in for the clinic's dmi-core SOAP server, which can't be had: it serves the BlocWS,
 * DossierSoinWSService and WebServiceMedecinEventsService endpoints (and the clinic list of
 * DossierSoinWSServiceAndroid) as the Panier Bloc app's webServices classes call them.
 * JDK only, listens on 127.0.0.1, no HTTP authentication. Its data (clinics, users, options,
 * depots, articles, stock, patients, bons) is loaded from a plain text file and kept in memory;
 * every answer is computed from that data and from the calls before it.
 *
 *   java stubs/dmi-core/DmiCore.java [port, default 8090] [data file, default stubs/dmi-core/dmi-core.txt]
 */
package dmicore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class DmiCore {

    static final DateTimeFormatter FR = DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss");
    // operations served by each endpoint (path after /dmi-core/)
    static final Map<String, String> SERVICES = new HashMap<String, String>();
    static {
        SERVICES.put("BlocWS", " ListeBonCmd detailBonCmd listeDesRetourArticle rechercheListeDetailBonCommandePourRetour"
                + " ListeArticleByCodDep listDepotPointage updateListeArticleBonCmd supprimerArticlesRetour ajouterArticleRetour"
                + " CloturePremierPointage ClotureDeuxiemePointage GetDiffPointage ");
        SERVICES.put("DossierSoinWSService", " Authentification GetFullDate findByCode GetOptionVersionByCode GetParamDMIByCode"
                + " AjoutCodePinByUserName UpdateCodePinByUserName ListCliniqueForAndroidByModule ");
        SERVICES.put("WebServiceMedecinEventsService", " findFactureByNumbon ");
    }

    static class Clinique { String id, cod, nom, url, urlLocal, modules; }
    static class User { String name, pass, grp, nature, pin, matricule, codeMed; }
    static class Depot { String cod, desc; boolean doublePointage; }
    static class Article { String cod, des, fam; }
    static class Patient { String nom, prenom; boolean homme; LocalDate datNai; }
    static class Ligne { String codart; LocalDate datPer; int qte, anest, pans, horsPanier, retour; }
    static class Etape { String user; List<Ligne> lignes = new ArrayList<Ligne>(); }
    static class Bon {
        String num, depot, numCha, acte, numDoss, satisf, salle, nomResa, prenomResa;
        LocalDate date;
        boolean p1, p2, resa, pointageSalle, salleCloturee;
        List<Ligne> cmd = new ArrayList<Ligne>();
        Map<String, Etape> etapes = new HashMap<String, Etape>(); // "PP", "DP", "P"
    }
    /** bad request: answered as a SOAP fault */
    static class Fault extends RuntimeException { Fault(String m) { super(m); } }
    /** refused action: answered as the text of <return>, shown to the user */
    static class Refus extends RuntimeException { Refus(String m) { super(m); } }

    private final int port;
    private final LocalDate aujourdhui = LocalDate.now();
    private HttpServer server;
    private final List<Clinique> cliniques = new ArrayList<Clinique>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, String[]> options = new HashMap<String, String[]>(), params = new HashMap<String, String[]>();
    private final Map<String, Depot> depots = new LinkedHashMap<String, Depot>();
    private final Map<String, Article> articles = new LinkedHashMap<String, Article>();
    private final Map<String, TreeMap<String, Integer>> stock = new HashMap<String, TreeMap<String, Integer>>(); // depot -> "CODART|yyyy-MM-dd" -> qte
    private final Map<String, Patient> patients = new HashMap<String, Patient>();
    private final Map<String, Bon> bons = new LinkedHashMap<String, Bon>();

    public DmiCore(int port, String dataFile) {
        this.port = port;
        List<String> lignes;
        try {
            lignes = Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; i < lignes.size(); i++) {
            String l = lignes.get(i).trim();
            if (l.isEmpty() || l.startsWith("#")) continue;
            String[] f = l.split(";", -1);
            for (int j = 0; j < f.length; j++) f[j] = f[j].trim();
            try {
                lire(f);
            } catch (RuntimeException e) {
                throw new IllegalArgumentException(dataFile + ":" + (i + 1) + ": " + e.getMessage(), e);
            }
        }
    }

    public static void main(String[] args) {
        DmiCore s = new DmiCore(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? args[1] : "stubs/dmi-core/dmi-core.txt");
        s.start();
        System.out.println("dmi-core (stand-in) on " + s.getBaseUrl() + "/dmi-core/");
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                repondre(ex);
            }
        });
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // ---------------------------------------------------------------- data file

    private void lire(String[] f) {
        String k = f[0];
        if (k.equals("clinique")) {
            champs(f, 7);
            Clinique c = new Clinique();
            c.id = String.valueOf(Integer.parseInt(f[1]));
            c.cod = f[2]; c.nom = f[3]; c.url = f[4]; c.urlLocal = f[5]; c.modules = "," + f[6] + ",";
            cliniques.add(c);
        } else if (k.equals("utilisateur")) {
            champs(f, 8);
            User u = new User();
            u.name = f[1]; u.pass = f[2]; u.grp = f[3]; u.nature = f[4]; u.pin = f[5]; u.matricule = f[6]; u.codeMed = f[7];
            users.put(cle(u.name), u);
        } else if (k.equals("option") || k.equals("param")) {
            champs(f, 4);
            (k.equals("option") ? options : params).put(f[1], new String[]{f[1], f[2], f[3]});
        } else if (k.equals("depot")) {
            champs(f, 4);
            Depot d = new Depot();
            d.cod = f[1]; d.desc = f[2]; d.doublePointage = oui(f[3]);
            depots.put(cle(d.cod), d);
            stock.put(cle(d.cod), new TreeMap<String, Integer>());
        } else if (k.equals("article")) {
            champs(f, 4);
            Article a = new Article();
            a.cod = f[1]; a.des = f[2]; a.fam = f[3];
            articles.put(cle(a.cod), a);
        } else if (k.equals("stock")) {
            champs(f, 5);
            trouve(depots, f[1], "dépôt");
            stock.get(cle(f[1])).put(lot(trouve(articles, f[2], "article").cod, jour(f[3])), Integer.parseInt(f[4]));
        } else if (k.equals("patient")) {
            champs(f, 6);
            Patient p = new Patient();
            p.nom = f[2]; p.prenom = f[3]; p.homme = f[4].equalsIgnoreCase("M"); p.datNai = jour(f[5]);
            patients.put(cle(f[1]), p);
        } else if (k.equals("bon")) {
            champs(f, 10);
            Bon b = new Bon();
            b.num = f[1]; b.depot = trouve(depots, f[2], "dépôt").cod; b.date = jour(f[3]); b.numCha = f[4]; b.acte = f[5];
            b.numDoss = f[6]; b.satisf = f[7]; b.p1 = oui(f[8]); b.p2 = oui(f[9]);
            if (!b.numDoss.isEmpty()) trouve(patients, b.numDoss, "patient");
            bons.put(cle(b.num), b);
        } else if (k.equals("reservation")) {
            champs(f, 7);
            Bon b = trouve(bons, f[1], "bon");
            b.resa = true; b.salle = f[2]; b.nomResa = f[3]; b.prenomResa = f[4]; b.pointageSalle = oui(f[5]); b.salleCloturee = oui(f[6]);
        } else if (k.equals("commande")) {
            champs(f, 5);
            Ligne l = new Ligne();
            l.codart = trouve(articles, f[2], "article").cod;
            l.anest = Integer.parseInt(f[3]); l.pans = Integer.parseInt(f[4]); l.qte = l.anest + l.pans;
            trouve(bons, f[1], "bon").cmd.add(l);
        } else if (k.equals("saisie")) {
            champs(f, 10);
            Bon b = trouve(bons, f[1], "bon");
            Etape e = b.etapes.get(f[2]);
            if (e == null) b.etapes.put(f[2], e = new Etape());
            e.user = trouve(users, f[3], "utilisateur").name;
            Ligne l = new Ligne();
            l.codart = trouve(articles, f[4], "article").cod; l.datPer = jour(f[5]);
            l.anest = Integer.parseInt(f[6]); l.pans = Integer.parseInt(f[7]); l.qte = l.anest + l.pans;
            l.horsPanier = Integer.parseInt(f[8]); l.retour = Integer.parseInt(f[9]);
            e.lignes.add(l);
        } else {
            throw new IllegalArgumentException("genre de ligne inconnu : " + k);
        }
    }

    static void champs(String[] f, int n) {
        if (f.length != n) throw new IllegalArgumentException(n + " champs attendus, " + f.length + " trouvés");
    }

    static <T> T trouve(Map<String, T> m, String code, String quoi) {
        T t = m.get(cle(code));
        if (t == null) throw new IllegalArgumentException(quoi + " inconnu : " + code);
        return t;
    }

    static boolean oui(String s) {
        return s.equalsIgnoreCase("O");
    }

    /** "+N" / "-N" = days from today, else yyyy-MM-dd */
    private LocalDate jour(String s) {
        return s.matches("[+-]?\\d+") ? aujourdhui.plusDays(Long.parseLong(s)) : LocalDate.parse(s);
    }

    static String cle(String s) {
        return s.trim().toUpperCase(Locale.ROOT);
    }

    static String lot(String codart, LocalDate d) {
        return cle(codart) + "|" + d;
    }

    // ---------------------------------------------------------------- HTTP / SOAP

    private synchronized void repondre(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")) {
                // reachability probes
                envoyer(ex, 200, "text/plain; charset=utf-8", "dmi-core");
                return;
            }
            String path = ex.getRequestURI().getPath();
            String ops = path.startsWith("/dmi-core/") ? SERVICES.get(path.substring(10)) : null;
            if (ops == null) {
                envoyer(ex, 404, "text/plain; charset=utf-8", "Service inconnu : " + path);
                return;
            }
            byte[] corps = ex.getRequestBody().readAllBytes();
            String op = "";
            String reponse;
            try {
                Element e = operation(corps);
                op = nom(e);
                if (!ops.contains(" " + op + " ")) throw new Fault("Opération inconnue sur " + path + " : " + op);
                try {
                    reponse = traiter(op, new Requete(e));
                } catch (Refus r) {
                    reponse = el("return", r.getMessage());
                }
            } catch (Fault f) {
                envoyer(ex, 500, "text/xml;charset=utf-8", enveloppe("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                        + esc(f.getMessage()) + "</faultstring></soap:Fault>"));
                return;
            }
            envoyer(ex, 200, "text/xml;charset=utf-8", enveloppe("<ns2:" + op + "Response xmlns:ns2=\"http://service.dmi.ixsalin.com/\">"
                    + reponse + "</ns2:" + op + "Response>"));
        } catch (RuntimeException e) {
            envoyer(ex, 500, "text/xml;charset=utf-8", enveloppe("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + esc("Erreur interne : " + e) + "</faultstring></soap:Fault>"));
        }
    }

    static void envoyer(HttpExchange ex, int code, String type, String texte) throws IOException {
        byte[] b = texte.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        OutputStream os = ex.getResponseBody();
        if (!head) os.write(b);
        os.close();
    }

    static String enveloppe(String corps) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + corps + "</soap:Body></soap:Envelope>";
    }

    /** the first element of the Body */
    static Element operation(byte[] corps) {
        Element racine;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = f.newDocumentBuilder();
            db.setErrorHandler(new DefaultHandler()); // no "[Fatal Error]" line on stderr
            racine = db.parse(new ByteArrayInputStream(corps)).getDocumentElement();
        } catch (Exception e) {
            throw new Fault("Requête SOAP illisible : " + e.getMessage());
        }
        for (Element b : enfants(racine)) {
            if (nom(b).equals("Body")) {
                List<Element> ops = enfants(b);
                if (ops.isEmpty()) break;
                return ops.get(0);
            }
        }
        throw new Fault("Requête SOAP sans opération");
    }

    static List<Element> enfants(Element e) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) l.add((Element) n);
        }
        return l;
    }

    static String nom(Element e) {
        return e.getLocalName() != null ? e.getLocalName() : e.getNodeName().replaceFirst(".*:", "");
    }

    /** text of a parameter, null for i:null="true" */
    static String valeur(Element e) {
        NamedNodeMap at = e.getAttributes();
        for (int i = 0; i < at.getLength(); i++) {
            Node a = at.item(i);
            String n = a.getLocalName() != null ? a.getLocalName() : a.getNodeName();
            if ((n.equals("null") || n.equals("nil")) && a.getNodeValue().equals("true")) return null;
        }
        return e.getTextContent();
    }

    /** parameters by local name, and the repeated ListeArticle blocks */
    static class Requete {
        final Map<String, String> p = new HashMap<String, String>();
        final List<Map<String, String>> articles = new ArrayList<Map<String, String>>();

        Requete(Element op) {
            for (Element e : enfants(op)) {
                if (nom(e).equals("ListeArticle")) {
                    Map<String, String> a = new HashMap<String, String>();
                    for (Element c : enfants(e)) a.put(nom(c), valeur(c));
                    articles.add(a);
                } else if (!p.containsKey(nom(e))) {
                    p.put(nom(e), valeur(e));
                }
            }
        }

        String get(String nom) {
            if (!p.containsKey(nom)) throw new Fault("Paramètre manquant : " + nom);
            String v = p.get(nom);
            return v == null ? "" : v.trim();
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** leaf element; an empty value gives <x/> */
    static String el(String nom, Object v) {
        String s = v == null ? "" : String.valueOf(v);
        return s.isEmpty() ? "<" + nom + "/>" : "<" + nom + ">" + esc(s) + "</" + nom + ">";
    }

    static String iso(LocalDate d) {
        return d == null ? "" : d.atStartOfDay().format(ISO);
    }

    /** a date the app sends: "" = none, dd/MM/yyyy (the server form yyyy-MM-dd... is read too) */
    static LocalDate date(String s) {
        if (s.isEmpty()) return null;
        if (s.length() >= 10 && s.charAt(4) == '-') return LocalDate.parse(s.substring(0, 10));
        return LocalDate.parse(s, FR);
    }

    static LocalDate borne(String s, String nom) {
        try {
            return date(s);
        } catch (RuntimeException e) {
            throw new Fault("Date invalide pour " + nom + " : " + s);
        }
    }

    static LocalDate datePer(String s, String codart) {
        LocalDate d = null;
        try {
            d = date(s);
        } catch (RuntimeException e) {
            // message below
        }
        if (d == null) throw new Refus("Date de péremption invalide pour " + codart + " : " + s);
        return d;
    }

    /** quantity text: "", "5" or "5.000"; negative or other text is refused */
    static int qte(String s, String quoi) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            int n = Integer.parseInt(s.trim().replaceFirst("\\.0+$", ""));
            if (n >= 0) return n;
        } catch (NumberFormatException e) {
            // message below
        }
        throw new Refus("Quantité invalide pour " + quoi + " : " + s);
    }

    // ---------------------------------------------------------------- operations

    private String traiter(String op, Requete r) {
        if (op.equals("ListeBonCmd")) return listeBonCmd(r);
        if (op.equals("detailBonCmd")) return detailBonCmd(r);
        if (op.equals("listeDesRetourArticle")) return retours(r, false);
        if (op.equals("rechercheListeDetailBonCommandePourRetour")) return retours(r, true);
        if (op.equals("ListeArticleByCodDep")) return listeArticle(r);
        if (op.equals("listDepotPointage")) return listDepot();
        if (op.equals("updateListeArticleBonCmd")) return enregistrer(r);
        if (op.equals("ajouterArticleRetour")) return ajouterRetour(r);
        if (op.equals("supprimerArticlesRetour")) return supprimerRetours(r);
        if (op.equals("CloturePremierPointage")) return cloturePremier(r);
        if (op.equals("ClotureDeuxiemePointage")) return clotureDeuxieme(r);
        if (op.equals("GetDiffPointage")) return diffPointage(r);
        if (op.equals("Authentification")) return authentification(r);
        if (op.equals("GetFullDate")) return "<return>" + el("dateSingle", LocalDateTime.now().format(ISO)) + "</return>";
        if (op.equals("GetOptionVersionByCode")) return valeur(options, r.get("code"), true);
        if (op.equals("GetParamDMIByCode")) return valeur(params, r.get("code"), true);
        if (op.equals("findByCode")) return valeur(params, r.get("code"), false);
        if (op.equals("AjoutCodePinByUserName")) return codePin(r, false);
        if (op.equals("UpdateCodePinByUserName")) return codePin(r, true);
        if (op.equals("ListCliniqueForAndroidByModule")) return listeCliniques(r);
        return facture(r); // findFactureByNumbon
    }

    private String listeBonCmd(Requete r) {
        LocalDate du = borne(r.get("du"), "du"), au = borne(r.get("au"), "au");
        String etat = r.get("etat").toUpperCase(Locale.ROOT), codDep = r.get("codDep"), filtre = r.get("filter");
        String deux = r.get("hasDeuxiemePointage");
        if (!etat.isEmpty() && !" NST PP DP P ".contains(" " + etat + " ")) throw new Fault("État inconnu : " + etat);
        if (!filtre.isEmpty() && !" 1 2 3 ".contains(" " + filtre + " ")) throw new Fault("Filtre inconnu : " + filtre);
        if (!deux.matches("[01]?")) throw new Fault("hasDeuxiemePointage invalide : " + deux);
        StringBuilder sb = new StringBuilder();
        for (Bon b : bons.values()) {
            if (!b.depot.equalsIgnoreCase(codDep)) continue;
            if (du != null && b.date.isBefore(du) || au != null && b.date.isAfter(au)) continue;
            if (filtre.equals("1") && !b.resa || filtre.equals("2") && b.resa) continue;
            // double pointage: PP = first not closed, DP = first closed, P = second closed
            String etatBon = deux.equals("1") ? (b.p2 ? "P" : b.p1 ? "DP" : "PP") : b.satisf;
            if (!etat.isEmpty() && !etat.equals(etatBon)) continue;
            Patient p = b.numDoss.isEmpty() ? null : patients.get(cle(b.numDoss));
            sb.append("<return><acte>").append(el("liblele", b.acte)).append("</acte><client>")
                    .append(el("datNai", iso(p != null ? p.datNai : b.date)))
                    .append(el("nomCli", p != null ? p.nom : "")).append(el("numDoss", b.numDoss))
                    .append(el("prenom", p != null ? p.prenom : "")).append(el("sex", p != null && p.homme))
                    .append("</client><cloturePointage>").append(el("deuxiemeCloture", b.p2)).append(el("numbon", b.num))
                    .append(el("premierCloture", b.p1)).append("</cloturePointage>")
                    .append(el("datbon", iso(b.date))).append(el("numCha", b.numCha)).append(el("numbon", b.num));
            if (b.resa) {
                sb.append("<reservationBloc>").append(el("nomPatient", b.nomResa)).append(el("prenom", b.prenomResa))
                        .append(el("salle", b.salle)).append("</reservationBloc>");
            }
            sb.append("<salles>").append(el("pointageSalle", b.resa && b.pointageSalle)).append("</salles>")
                    .append(el("satisf", b.satisf)).append("</return>");
        }
        return sb.toString();
    }

    /** the latest stage saved: P, else DP, else PP (null for NST) */
    static Etape derniere(Bon b) {
        Etape e = b.etapes.get("P");
        if (e == null) e = b.etapes.get("DP");
        if (e == null) e = b.etapes.get("PP");
        return e;
    }

    static String code(Bon b, Etape e) {
        for (Map.Entry<String, Etape> x : b.etapes.entrySet()) {
            if (x.getValue() == e) return x.getKey();
        }
        return "NST";
    }

    private String ligneDetail(Bon b, Ligne l, String utilis, String satisf) {
        Article a = articles.get(cle(l.codart));
        return "<return>" + el("datPer", iso(l.datPer)) + el("desart", a.des) + "<facture>" + el("satisf", satisf) + "</facture>"
                + el("famArt", a.fam) + el("fodart", false) + el("homologue", false)
                + "<mvtstoPK>" + el("codart", a.cod) + el("coddep", b.depot) + el("numbon", b.num) + "</mvtstoPK>"
                + el("numBonDepot", "") + el("qteAnest", l.anest) + el("qtePans", l.pans) + el("qtecom", l.retour)
                + el("qtehorspanier", l.horsPanier) + el("quantite", l.qte) + el("reference", "") + el("utilis", utilis) + "</return>";
    }

    private String detailBonCmd(Requete r) {
        Bon b = bons.get(cle(r.get("numbon")));
        r.get("code_depot");
        if (b == null) return "";
        StringBuilder sb = new StringBuilder();
        Etape e = derniere(b);
        if (e == null) {
            for (Ligne l : b.cmd) sb.append(ligneDetail(b, l, "", "NST"));
            return sb.toString();
        }
        // the stage's lots, then the ordered articles it did not deliver, at 0
        String satisf = code(b, e);
        Set<String> livres = new LinkedHashSet<String>();
        for (Ligne l : e.lignes) {
            sb.append(ligneDetail(b, l, e.user, satisf));
            livres.add(cle(l.codart));
        }
        for (Ligne c : b.cmd) {
            if (livres.add(cle(c.codart))) {
                Ligne l = new Ligne();
                l.codart = c.codart;
                sb.append(ligneDetail(b, l, e.user, satisf));
            }
        }
        return sb.toString();
    }

    /** the bon, which must belong to the depot */
    private Bon bonDuDepot(String numbon, String depot) {
        Bon b = bons.get(cle(numbon));
        if (b == null) throw new Refus("Bon de commande introuvable : " + numbon);
        if (!b.depot.equalsIgnoreCase(depot)) throw new Refus("Le bon " + b.num + " n'appartient pas au dépôt " + depot);
        return b;
    }

    /** delivered lots still held by the bon (qte - returned), per lot key */
    private static Map<String, Integer> detention(Bon b) {
        Map<String, Integer> m = new HashMap<String, Integer>();
        Etape e = derniere(b);
        if (e != null) {
            for (Ligne l : e.lignes) {
                String k = lot(l.codart, l.datPer);
                Integer v = m.get(k);
                m.put(k, (v == null ? 0 : v) + l.qte - l.retour);
            }
        }
        return m;
    }

    /** takes from (or gives back to) the depot's stock what the bon holds more (or less) than before */
    private void ajusterStock(Bon b, Map<String, Integer> avant) {
        Map<String, Integer> apres = detention(b);
        Set<String> cles = new LinkedHashSet<String>(avant.keySet());
        cles.addAll(apres.keySet());
        TreeMap<String, Integer> st = stock.get(cle(b.depot));
        for (String k : cles) {
            int d = (apres.containsKey(k) ? apres.get(k) : 0) - (avant.containsKey(k) ? avant.get(k) : 0);
            if (d != 0) st.put(k, (st.containsKey(k) ? st.get(k) : 0) - d);
        }
    }

    private static Ligne trouveLigne(Etape e, String codart, LocalDate d) {
        if (e != null) {
            for (Ligne l : e.lignes) {
                if (l.codart.equalsIgnoreCase(codart) && l.datPer.equals(d)) return l;
            }
        }
        return null;
    }

    private String retours(Requete r, boolean restants) {
        Bon b = bons.get(cle(r.get("numbon")));
        String dep = r.get("code_depot");
        if (b == null || !b.depot.equalsIgnoreCase(dep) || !b.satisf.equals("P")) return "";
        StringBuilder sb = new StringBuilder();
        for (Ligne l : b.etapes.get("P").lignes) {
            int q = restants ? l.qte - l.retour : l.retour;
            if (q <= 0) continue;
            Article a = articles.get(cle(l.codart));
            sb.append("<return>").append(el("datPer", iso(l.datPer))).append(el("desart", a.des)).append("<mvtstoPK>")
                    .append(el("codart", a.cod)).append(el("coddep", b.depot)).append(el("numbon", b.num)).append("</mvtstoPK>")
                    .append(el(restants ? "quantite" : "qtecom", q)).append("</return>");
        }
        return sb.toString();
    }

    private String ajouterRetour(Requete r) {
        Bon b = bonDuDepot(r.get("numbon"), r.get("code_depot"));
        String q = r.get("qtecom"), codart = r.get("codart");
        LocalDate d = datePer(r.get("DatPer"), codart);
        if (!b.satisf.equals("P")) throw new Refus("Le bon " + b.num + " n'est pas encore préparé");
        Ligne l = trouveLigne(b.etapes.get("P"), codart, d);
        if (l == null) throw new Refus("L'article " + codart + " (" + d.format(FR) + ") n'a pas été livré pour ce bon");
        if (!q.matches("\\d{1,9}") || Integer.parseInt(q) <= 0) throw new Refus("Quantité retour invalide : " + q);
        int n = Integer.parseInt(q);
        if (n > l.qte - l.retour) throw new Refus("Quantité retour supérieure à la quantité restante (" + (l.qte - l.retour) + ")");
        Map<String, Integer> avant = detention(b);
        l.retour += n;
        ajusterStock(b, avant);
        return el("return", true);
    }

    private String supprimerRetours(Requete r) {
        Bon b = bonDuDepot(r.get("numbon"), r.get("code_depot"));
        if (r.articles.isEmpty()) throw new Refus("Aucun article sélectionné");
        List<Ligne> lignes = new ArrayList<Ligne>();
        List<Integer> qtes = new ArrayList<Integer>();
        for (Map<String, String> a : r.articles) {
            String codart = a.get("cod") == null ? "" : a.get("cod");
            LocalDate d = datePer(a.get("datPer") == null ? "" : a.get("datPer").trim(), codart);
            Ligne l = trouveLigne(b.etapes.get("P"), codart, d);
            int n = qte(a.get("qtecom"), codart);
            if (l == null || l.retour == 0) throw new Refus("Aucun retour enregistré pour " + codart + " (" + d.format(FR) + ")");
            if (n <= 0) throw new Refus("Quantité à annuler invalide pour " + codart + " : " + a.get("qtecom"));
            if (n > l.retour) throw new Refus("Quantité à annuler supérieure au retour enregistré pour " + codart + " (" + l.retour + ")");
            lignes.add(l);
            qtes.add(n);
        }
        Map<String, Integer> avant = detention(b);
        for (int i = 0; i < lignes.size(); i++) lignes.get(i).retour -= qtes.get(i);
        ajusterStock(b, avant);
        return el("return", true);
    }

    private String enregistrer(Requete r) {
        Bon b = bonDuDepot(r.get("numbon"), r.get("code_depot"));
        String etat = r.get("etatSatisf").toUpperCase(Locale.ROOT), nomUser = r.get("user");
        r.get("numcha");
        r.get("numDoss");
        User u = users.get(cle(nomUser));
        if (u == null) throw new Refus("Utilisateur inconnu : " + nomUser);
        if (!" PP DP P ".contains(" " + etat + " ")) throw new Refus("État de satisfaction invalide : " + etat);
        if (etat.equals("PP") && b.p1) throw new Refus("Le premier pointage du bon " + b.num + " est déjà clôturé");
        if (etat.equals("DP") && !b.p1) throw new Refus("Le premier pointage du bon " + b.num + " n'est pas clôturé");
        if (etat.equals("DP") && b.p2) throw new Refus("Le deuxième pointage du bon " + b.num + " est déjà clôturé");
        if (etat.equals("P") && b.p1 && !b.p2) throw new Refus("Le pointage du bon " + b.num + " est en cours : clôturez le deuxième pointage");
        if (r.articles.isEmpty()) throw new Refus("Aucun article à enregistrer");
        Etape e = new Etape();
        e.user = u.name;
        for (Map<String, String> a : r.articles) {
            String cod = a.get("cod") == null ? "" : a.get("cod").trim();
            Article art = articles.get(cle(cod));
            if (art == null) throw new Refus("Article inconnu : " + cod);
            LocalDate d = datePer(a.get("datPer") == null ? "" : a.get("datPer").trim(), cod);
            Ligne l = trouveLigne(e, art.cod, d);
            if (l == null) {
                l = new Ligne();
                l.codart = art.cod;
                l.datPer = d;
                e.lignes.add(l);
            }
            l.qte += qte(a.get("qte"), cod);
            l.anest += qte(a.get("qteAnesth"), cod);
            l.pans += qte(a.get("qtePans"), cod);
            l.horsPanier += qte(a.get("qtehorspanier"), cod);
            l.retour += qte(a.get("qtecom"), cod);
            if (l.retour > l.qte) throw new Refus("Quantité retour supérieure à la quantité livrée pour " + cod);
        }
        Map<String, Integer> avant = detention(b);
        b.etapes.put(etat, e);
        b.satisf = etat;
        ajusterStock(b, avant);
        return el("return", true);
    }

    private String cloturePremier(Requete r) {
        Bon b = bonDuDepot(r.get("arg0"), r.get("arg2"));
        r.get("arg1");
        if (b.p1) throw new Refus("Le premier pointage du bon " + b.num + " est déjà clôturé");
        if (!b.satisf.equals("PP")) throw new Refus("Le premier pointage du bon " + b.num + " n'est pas enregistré");
        b.p1 = true;
        return el("return", true);
    }

    private String clotureDeuxieme(Requete r) {
        Bon b = bonDuDepot(r.get("arg0"), r.get("arg2"));
        r.get("arg1");
        if (b.p2) throw new Refus("Le deuxième pointage du bon " + b.num + " est déjà clôturé");
        if (!b.p1 || !b.satisf.equals("DP")) throw new Refus("Le deuxième pointage du bon " + b.num + " n'est pas enregistré");
        // the second pointage becomes the delivery
        Etape dp = b.etapes.get("DP"), p = new Etape();
        p.user = dp.user;
        for (Ligne l : dp.lignes) {
            Ligne c = new Ligne();
            c.codart = l.codart; c.datPer = l.datPer; c.qte = l.qte; c.anest = l.anest; c.pans = l.pans;
            c.horsPanier = l.horsPanier; c.retour = l.retour;
            p.lignes.add(c);
        }
        Map<String, Integer> avant = detention(b);
        b.etapes.put("P", p);
        b.p2 = true;
        b.satisf = "P";
        ajusterStock(b, avant);
        return el("return", true);
    }

    private String diffPointage(Requete r) {
        String num = r.get("arg0");
        Bon b = bons.get(cle(num));
        if (b == null) throw new Fault("Bon de commande introuvable : " + num);
        Map<String, Integer> p1 = quantites(b.etapes.get("PP")), p2 = quantites(b.etapes.get("DP"));
        Set<String> cles = new LinkedHashSet<String>(p1.keySet());
        cles.addAll(p2.keySet());
        StringBuilder sb = new StringBuilder();
        for (String k : cles) {
            int q1 = p1.containsKey(k) ? p1.get(k) : 0, q2 = p2.containsKey(k) ? p2.get(k) : 0;
            if (q1 == q2) continue;
            Article a = articles.get(k.substring(0, k.indexOf('|')));
            sb.append("<return>").append(el("codArt", a.cod)).append(el("desArt", a.des))
                    .append(el("datePer", iso(LocalDate.parse(k.substring(k.indexOf('|') + 1)))))
                    .append(el("dPointage", q2)).append(el("pPointage", q1)).append(el("diffPointage", q2 - q1)).append("</return>");
        }
        return sb.toString();
    }

    private static Map<String, Integer> quantites(Etape e) {
        Map<String, Integer> m = new LinkedHashMap<String, Integer>();
        if (e != null) {
            for (Ligne l : e.lignes) m.put(lot(l.codart, l.datPer), l.qte);
        }
        return m;
    }

    private String listeArticle(Requete r) {
        TreeMap<String, Integer> st = stock.get(cle(r.get("code_dep")));
        String crit = r.get("codart").toLowerCase(Locale.ROOT);
        LocalDate per = borne(r.get("DatPer"), "DatPer");
        if (st == null) return "";
        StringBuilder exacts = new StringBuilder(), autres = new StringBuilder();
        for (Map.Entry<String, Integer> x : st.entrySet()) {
            Article a = articles.get(x.getKey().substring(0, x.getKey().indexOf('|')));
            LocalDate d = LocalDate.parse(x.getKey().substring(x.getKey().indexOf('|') + 1));
            if (per != null && !per.equals(d)) continue;
            boolean exact = a.cod.equalsIgnoreCase(crit);
            if (!exact && !a.cod.toLowerCase(Locale.ROOT).contains(crit) && !a.des.toLowerCase(Locale.ROOT).contains(crit)) continue;
            (exact ? exacts : autres).append("<return><article>").append(el("actif", true)).append(el("codart", a.cod))
                    .append(el("desart", a.des)).append(el("facturable", true)).append(el("fodec", false))
                    .append(el("forcerF2", false)).append(el("homologue", false)).append("</article>")
                    .append(el("datPer", iso(d))).append(el("qte", Math.max(0, x.getValue()))).append("</return>");
        }
        return exacts.append(autres).toString();
    }

    private String listDepot() {
        StringBuilder sb = new StringBuilder();
        for (Depot d : depots.values()) {
            sb.append("<return>").append(el("codDep", d.cod)).append(el("descDep", d.desc))
                    .append(el("hispointage", d.doublePointage)).append("</return>");
        }
        return sb.toString();
    }

    private String authentification(Requete r) {
        User u = users.get(cle(r.get("username")));
        if (u == null || !u.pass.equals(r.get("password"))) return "";
        return "<return>" + el("actif", 1) + el("chStat", "") + el("codeMedecinInfirmier", u.codeMed) + el("codePin", u.pin)
                + el("grp", u.grp) + el("matricule", u.matricule) + el("natureUserDS", u.nature) + el("oldGrp", u.grp)
                + el("passWord", u.pass) + el("userName", u.name) + "</return>";
    }

    private String codePin(Requete r, boolean modifier) {
        String nom = r.get("userName"), pin = r.get("codePin");
        User u = users.get(cle(nom));
        if (u == null) throw new Refus("Utilisateur inconnu : " + nom);
        if (modifier && !u.pin.equals(r.get("AnciencodePin"))) throw new Refus("Ancien code PIN incorrect");
        if (!modifier && !u.pin.isEmpty()) throw new Refus("Un code PIN existe déjà pour " + u.name);
        if (!pin.matches("\\d{4}")) throw new Refus("Le code PIN doit contenir 4 chiffres");
        u.pin = pin;
        return el("return", true);
    }

    /** option or parameter: code, libelle, valeur (findByCode: code, valeur); unknown code = no item */
    private static String valeur(Map<String, String[]> m, String code, boolean libelle) {
        String[] v = m.get(code);
        if (v == null) return "";
        return "<return>" + el("code", v[0]) + (libelle ? el("libelle", v[1]) : "") + el("valeur", v[2]) + "</return>";
    }

    private String listeCliniques(Requete r) {
        String module = r.p.containsKey("module") ? r.get("module") : r.get("arg0");
        if (module.isEmpty()) throw new Fault("Module manquant");
        StringBuilder sb = new StringBuilder();
        for (Clinique c : cliniques) {
            if (!c.modules.toLowerCase(Locale.ROOT).contains("," + module.toLowerCase(Locale.ROOT) + ",")) continue;
            sb.append("<return>").append(el("codCli", c.cod)).append(el("idCli", c.id)).append(el("nomCli", c.nom))
                    .append(el("urlCli", c.url.replace("{url}", getBaseUrl())))
                    .append(el("urlLocalCli", c.urlLocal.replace("{url}", getBaseUrl()))).append("</return>");
        }
        return sb.toString();
    }

    /** the salle's bill of a bon pointed in the operating room: closed or not; no bill = no item */
    private String facture(Requete r) {
        Bon b = bons.get(cle(r.get("numbon")));
        if (b == null || !b.resa || !b.pointageSalle) return "";
        return "<return>" + el("clotureSalleOp", b.salleCloturee) + "</return>";
    }
}
