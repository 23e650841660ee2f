/*
 * Runs the three web-service classes against a local HttpServer that answers every request with
 * the status and body the test last set. The tests check how the SOAP answers are read: faults,
 * empty or missing elements, items read by position, and which host receives each service's
 * credentials. Before each test the server binds a free port and every service class is pointed at
 * it; after each test it stops. answer() sets a 200 status and wraps its items in a Response
 * element, while the fault tests set the status and the body directly.
 */
package com.ixsalin.clinisys.panierbloc.webServices;

import com.ixsalin.clinisys.panierbloc.model.BondCmd;
import com.ixsalin.clinisys.panierbloc.model.Depot;
import com.ixsalin.clinisys.panierbloc.model.DetailBonCmd;
import com.ixsalin.clinisys.panierbloc.model.ListeArticle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The web-service classes reading odd answers, through the ksoap2 replacement, from a server answering fixed envelopes. */
@RunWith(RobolectricTestRunner.class)
public class BlocWSServiceTest {

    private HttpServer server;
    /**
     * Volatile because the handler runs on the server's threads while the tests write these fields
     * on the test thread.
     */
    private volatile int status;
    private volatile String answer;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the chosen one is read back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so any endpoint path the services append reaches
        // this handler.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The request is read to its end and discarded; nothing in it is checked.
                exchange.getRequestBody().readAllBytes();
                // answer must be set before a service is called, as the handler reads it on each
                // request.
                byte[] body = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
                // The exact body length is sent, so the client reads a body of fixed size.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream os = exchange.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Each service class gets the same base URL; the last test shows that this call also sets
        // up credentials for that host.
        BlocWSService.Connection(base);
        DossierSoinWSService.Connection(base);
        WebServiceMedecinEventsService.Connection(base);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    // the next answer: a response element holding these items
    private void answer(String items) {
        status = 200;
        answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:Response xmlns:ns2=\"http://service.dmi.ixsalin.com/\">" + items
                + "</ns2:Response></soap:Body></soap:Envelope>";
    }

    @Test
    public void aFaultGivesAnEmptyListOrFalse() {
        // A 500 status with a SOAP Fault body, the form a server-side error takes.
        status = 500;
        answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>Bon inconnu</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        // List calls give empty lists, not null, and the update call gives the text "false".
        assertTrue(BlocWSService.ListeBondCmd("12", "01/03/2024", "15/03/2024", "", "3", 0).isEmpty());
        assertTrue(BlocWSService.detailBonCmd("CBCB1201", "12").isEmpty());
        assertEquals("false", BlocWSService.updateListeArticleBonCmd(new ArrayList<ListeArticle>(),
                "CBCB1201", "12", "infirmier1", "101", "D1", "P"));
    }

    @Test
    public void aBonWithoutReservationHasNoRoomAndEmptyElementsReadEmpty() {
        // The first item has an empty numCha and prenom, a cloturePointage with an empty numbon
        // and only premierCloture, and no salles or reservation; the second has an empty patient
        // file, a salles element and a reservation.
        answer("<return><numbon>CBCB1201</numbon><satisf>NST</satisf><numCha/><acte><liblele>Appendicectomie</liblele></acte>"
                + "<client><numDoss>D1</numDoss><nomCli>Ben Ali</nomCli><prenom/><datNai>1980-01-02T00:00:00</datNai></client>"
                + "<cloturePointage><numbon/><premierCloture>true</premierCloture></cloturePointage></return>"
                + "<return><numbon>CBCB1202</numbon><acte/><client><numDoss/><nomCli/></client>"
                + "<salles><pointageSalle>true</pointageSalle></salles>"
                + "<reservationBloc><nomPatient>Trabelsi</nomPatient><prenom>Sami</prenom><salle>Salle 2</salle></reservationBloc></return>");
        ArrayList<BondCmd> bons = BlocWSService.ListeBondCmd("12", "01/03/2024", "15/03/2024", "", "3", 0);

        assertEquals(2, bons.size());
        BondCmd sansReservation = bons.get(0);
        // Without a salles element the room flag reads false and the room reads as empty text.
        assertFalse(sansReservation.getPointageSalle());
        assertEquals("", sansReservation.getSalle());
        assertEquals("", sansReservation.getNumCha());
        // The name and the empty first name are joined by a space, so "Ben Ali" plus " " plus ""
        // keeps its trailing space.
        assertEquals("Ben Ali ", sansReservation.getClient().getNomCli());
        assertEquals("", sansReservation.getPointage().getNumbon());
        assertTrue(sansReservation.getPointage().getPremierCloture());
        // A deuxiemeCloture element that is absent reads as false.
        assertFalse(sansReservation.getPointage().getDeuxiemeCloture());
        // no patient file: the name and the room come from the reservation
        BondCmd libre = bons.get(1);
        assertTrue(libre.getPointageSalle());
        assertEquals("Salle 2", libre.getSalle());
        // Built the same way from the reservation: "Trabelsi" plus " " plus "Sami".
        assertEquals("Trabelsi Sami", libre.getClient().getNomCli());
        assertEquals("", libre.getLiblele());
    }

    @Test
    public void aDetailLineWithoutFactureIsKeptWithTheLinesAfterIt() {
        // A template for one line, filled with 1, 2 and 3 for the article code and name; the
        // quantities are the same on every line.
        String line = "<mvtstoPK><codart>A%1$s</codart><numbon>CBCB1201</numbon><coddep>12</coddep></mvtstoPK>"
                + "<desart>Article %1$s</desart><datPer/><quantite>5.000</quantite><qtecom>2.000</qtecom><qtehorspanier>1.5</qtehorspanier>";
        answer("<return>" + String.format(line, 1) + "<facture><satisf>PP</satisf></facture></return>"
                + "<return>" + String.format(line, 2) + "</return>"
                + "<return>" + String.format(line, 3) + "<facture><satisf>PP</satisf></facture></return>");
        ArrayList<DetailBonCmd> lines = BlocWSService.detailBonCmd("CBCB1201", "12");

        // All three lines are kept: the second has an empty satisf and the third still reads PP,
        // so a missing facture neither stops the reading nor shifts later values.
        assertEquals(3, lines.size());
        assertEquals("A2", lines.get(1).getCodart());
        assertEquals("", lines.get(1).getSatisf());
        assertEquals("PP", lines.get(2).getSatisf());
        DetailBonCmd first = lines.get(0);
        assertEquals("A1", first.getCodart());
        assertEquals("", first.getDatePer());
        assertEquals("PP", first.getSatisf());
        // quantite keeps the server text "5.000", while qteDmd and qtecom are numbers: "5.000"
        // gives 5 and "2.000" gives 2.
        assertEquals("5.000", first.getQuantite());
        assertEquals(5, first.getQteDmd());
        assertEquals(2, first.getQtecom());
        assertEquals(0, first.getQtehorspanier());
    }

    @Test
    public void depotsAreReadByPosition() {
        // code, description, pointage flag whatever the element names (the first item names them wrongly)
        answer("<return><desDep>12</desDep><codDep>Bloc A</codDep><pointage>false</pointage></return>"
                + "<return><a>20</a><b>Bloc B</b><c>true</c></return><return><a>99</a><b/></return>");
        ArrayList<Depot> depots = BlocWSService.listDepotPointage();

        // The third item has no third child and an empty second one: its pointage flag reads false
        // and its description reads as empty text.
        assertEquals(3, depots.size());
        assertEquals("12", depots.get(0).getCodDep());
        assertEquals("Bloc A", depots.get(0).getDescDep());
        assertFalse(depots.get(0).getHispointage());
        assertTrue(depots.get(1).getHispointage());
        assertEquals("", depots.get(2).getDescDep());
        assertFalse(depots.get(2).getHispointage());
    }

    @Test
    public void missingFieldsOfTheOtherServices() {
        // no matricule: reading stops there and userName stays null (login refused)
        answer("<return><actif>1</actif><codePin>1234</codePin><grp>infirmier</grp>"
                + "<oldGrp/><passWord>pass1</passWord><userName>infirmier1</userName></return>");
        // GetAuthentification still gives a user object, only its userName is null.
        assertNull(DossierSoinWSService.GetAuthentification("infirmier1", "pass1").getUserName());

        // An empty Response gives false, not null.
        answer("");
        assertFalse(WebServiceMedecinEventsService.findFactureByNumbon("CBCB1201"));
        answer("<return><clotureSalleOp>true</clotureSalleOp></return>");
        assertTrue(WebServiceMedecinEventsService.findFactureByNumbon("CBCB1201"));
    }

    @Test
    public void aFailedFactureLookupIsNoAnswer() {
        status = 500;
        answer = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>Bon inconnu</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        // A fault gives null rather than false.
        assertNull(WebServiceMedecinEventsService.findFactureByNumbon("CBCB1201"));
        answer("<return><numbon>CBCB1201</numbon></return>");
        // An item without clotureSalleOp also gives null, unlike the empty Response above.
        assertNull(WebServiceMedecinEventsService.findFactureByNumbon("CBCB1201"));
    }

    /**
     * Asks the default Authenticator for basic credentials as a server on this host at port 80
     * would; it gives null when none is set or the one set declines.
     */
    private static PasswordAuthentication askedBy(String host) {
        return Authenticator.requestPasswordAuthentication(host, null, 80, "http", "", "basic");
    }

    @Test
    public void eachServiceAccountGoesOnlyToItsServer() {
        // The port asked is 80, not the server's, and credentials still come back, so the match is
        // on the host alone; each Connection call is followed by the same pair of checks.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        BlocWSService.Connection(base);
        assertNotNull(askedBy("127.0.0.1"));
        assertNull(askedBy("www.example.com"));
        DossierSoinWSService.Connection(base);
        assertNotNull(askedBy("127.0.0.1"));
        assertNull(askedBy("www.example.com"));
        WebServiceMedecinEventsService.Connection(base);
        assertNotNull(askedBy("127.0.0.1"));
        assertNull(askedBy("www.example.com"));
    }
}
