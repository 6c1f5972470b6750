package it.renvimex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

//fa tutto quanto relativo alla rubrica

public class AddressBookManager
{
    /**
     * The same Intent is reused across process() calls, so extras from an earlier card stay on it
     * unless overwritten.
     */
    private Intent intent; //crea un intent per la rubrica
    private ArrayList<ShowType> shows; //la lista di azioni da mostrare
    private String phone_level; //chiave del prossimo telefono libero nel contatto
    private String phonetype_level; //chiave del tipo del prossimo telefono libero
    private String email_level;
    private String emailtype_level;
    private String fullname;
    private String name;
    private String address;
	private Activity launcher;
	
	private String getPhone()//viene modificato da updatePhone()
    {
        return phone_level;
    }
    
    /**
     * Reading the type key advances both phone keys, so each phone line must call getPhoneType()
     * exactly once after getPhone().
     */
    private String getPhoneType() {
        String level = phonetype_level;
        updatePhone();
        return level;
    }
    
    private String getEmail() {
        return email_level;
    }
    
    /**
     * Like getPhoneType(), this advances both email keys; call it once per email after getEmail().
     */
    private String getEmailType() {
        String level = emailtype_level;
        updateEmail();
        return level;
    }
    
    /**
     * Once the third slot is filled no key is left and no further email is added, so at most three
     * emails are stored per card.
     */
    private boolean noOtherEmail() {
        return getEmail() == null; //se si e' arrivati all'ultimo indirizzo email
    }
    
    /**
     * Same limit for phones: at most three numbers are stored and shown.
     */
    private boolean noOtherPhone() {
        return getPhone() == null; //o all'ultimo telefono
    }

    AddressBookManager(Activity launcher){ //l'unico costruttore
        this.launcher = launcher;
        shows = new ArrayList<ShowType>(); //crea l'array per le actions
        intent = new Intent("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", Uri.parse("tel: ")); //e l'intent che viene "lanciato" (vedi save())
    }
    
    /**
     * Moves the keys one slot forward; past the last slot no key is left.
     */
    private void updatePhone() {
        if (getPhone().equals("phone")) {
            phone_level = "secondary_phone";
            phonetype_level = "secondary_phone_type";
        } else if (getPhone().equals("secondary_phone")) {
            phone_level = "tertiary_phone";
            phonetype_level = "tertiary_phone_type";
        } else {
            phone_level = null;
        }
    }
    
    private void updateEmail() {
        if (getEmail().equals("email")) {
            email_level = "secondary_email";
            emailtype_level = "secondary_email_type";
        } else if (getEmail().equals("secondary_email")) {
            email_level = "tertiary_email";
            emailtype_level = "tertiary_email_type";
        } else {
            email_level = null;
        }
    }

    /**
     * Fills the contact Intent and the shows list from the card lines. The keys are reset here,
     * but shows is not, so calling process() twice adds to the list.
     */
    public void process(ArrayList<CardLine> lines)
    {
    	boolean nameset = false;
        intent.putExtra("com.android.contacts.action.FORCE_CREATE", true); //forza la creazione di un nuovo contatto
        phone_level = "phone"; //crea il primo telefono
        phonetype_level = "phone_type"; //primo tipo di telefono
        email_level = "email"; //primo indirizzo email
        emailtype_level = "email_type"; //primo tipo di indirizzo email
        fullname = "";
        name = "";
        address = "";

        for (CardLine line : lines)
        {
            // The first FN wins, before or after an N; an N after it is ignored because nameset is
            // already true.
            if (line.getKey().getName().equals("FN") && fullname.length() == 0)
            { //usa il nome "completo" del contatto
                nameset = true;
                intent.putExtra("name", line.getValue().toString()); //e lo associa al contatto nell'intent
                fullname = line.getValue().toString();
            }

            if (line.getKey().getName().equals("N") && !nameset)
            { //se non e' stato trovato un FN (nome completo) usa N (nome inteso come campo diviso, non come singolo valore)
            	nameset = true;
                intent.putExtra("name", line.getValue().toString());
                name = line.getValue().toString();
            }

            // TEL-AV is stored as a mobile number unless it also has FAX.
            if (line.getKey().getName().equals("TEL") || line.getKey().getName().equals("TEL-AV")) //se trova un numero di telefono
            { 
                if (!noOtherPhone()) { 
                    ShowType show = new ShowType(); //crea un'azione in cui lo si mostra
                    intent.putExtra(getPhone(), line.getValue().toString()); //e lo si inserisce nel contatto (alla prossima voce libera)

                    show.number = line.getValue().toString();
                    // PREF marks this slot as main; a more specific type below replaces it, and only
                    // that one moves the keys to the next slot.
                    if(line.getValue().haveArg("PREF"))
                    {
                        intent.putExtra(phonetype_level, Phone.TYPE_MAIN); //indica il tipo di numero di telefono (principale)
                    }
                    if (line.getValue().haveArg("FAX")) { //fax
                    	show.type = ShowType.Type.PHONE;
                        if(line.getValue().haveArg("WORK") || line.getKey().haveArg("WORK")){
                        	intent.putExtra(getPhoneType(), Phone.TYPE_FAX_WORK);
                        } //ufficio
                        else if(line.getValue().haveArg("HOME") || line.getKey().haveArg("HOME")) {
                            intent.putExtra(getPhoneType(), Phone.TYPE_FAX_HOME);} //home
                        else intent.putExtra(getPhoneType(), Phone.TYPE_OTHER_FAX); //altro
                    }
                    else if(line.getKey().getName().equals("TEL-AV")){ //altrimenti TEL-AV
                    	show.type = ShowType.Type.MOBILE;
                    	intent.putExtra(getPhoneType(), Phone.TYPE_MOBILE); //lo tratta come un cellulare
                    }
                    else { //altrimenti e' un telefono
                    	show.type = ShowType.Type.PHONE;
                        if(line.getValue().haveArg("WORK") || line.getKey().haveArg("WORK")){
                            intent.putExtra(getPhoneType(), Phone.TYPE_WORK);
                        } //indica che e' del lavoro
                        else if(line.getValue().haveArg("HOME") || line.getKey().haveArg("HOME")){
                            intent.putExtra(getPhoneType(), Phone.TYPE_HOME);} //che e' di casa (il fisso)
                        else if(line.getValue().haveArg("CELL") || line.getKey().haveArg("CELL")){
                        	show.type = ShowType.Type.MOBILE;
                            intent.putExtra(getPhoneType(), Phone.TYPE_MOBILE);} //e' un cellulare
                        else if(line.getValue().haveArg("CAR") || line.getKey().haveArg("CAR")){
                            intent.putExtra(getPhoneType(), Phone.TYPE_CAR);} //e' di una macchina
                        else {
                        	intent.putExtra(getPhoneType(), Phone.TYPE_MAIN);} //lo si cataloga come principale (se non se ne sa nulla)
                    }
                    shows.add(show);
                }
            }

            if (line.getKey().getName().equals("EMAIL")) { //se E' UN INDIRIZZO EMAIL (non compreso nei telefoni!)
                
                if (!noOtherEmail()) {
                	ShowType show = new ShowType();
                	show.type = ShowType.Type.EMAIL;
                	show.number = line.getValue().toString();
                	intent.putExtra(getEmail(), line.getValue().toString());
                	intent.putExtra(getEmailType(), Email.TYPE_HOME);
                	
                	shows.add(show);
                }
            }
            // A later ADR replaces the earlier one.
            if (line.getKey().getName().equals("ADR")){
                intent.putExtra("postal", line.getValue().toString(", "));
                address = line.getValue().toString(", ");
            } //campi relativi all'indirizzo
            // getArgs() includes the field name itself, so size 1 means the value had a single
            // part.
            if(line.getKey().getName().equals("ORG")){ //e' l'organizzzazione per la quale lavora la CONTATTO (anche solo nome)
                if(line.getValue().getArgs().size()==1) //se e' solo un campo nome
                    intent.putExtra("company", line.getValue().toString()); //inserisce il nome come nome organizzazione
                else{
                    intent.putExtra("company", line.getValue().getArgs().get(0)); //altrimenti inserisce nome organizzazione e titolo (es. direttore)
                    intent.putExtra("job_title", line.getValue().getArgs().get(1));
                }
            }
        }
    }
    
    public ArrayList<ShowType> getShows() {
    	return shows;
    }
    
    /**
     * Falls back to N when no FN was found; getName() does the reverse.
     */
    public String getFullName() {
        return fullname.length() == 0 ? name : fullname;
    }
    
    public String getName() {
        return name.length() == 0 ? fullname : name;
    }
    
    public String getAddress() {
        return address != null ? address : "";
    }

    public void save() {
        launcher.startActivity(intent); //lancia la costruzione
    }
}
