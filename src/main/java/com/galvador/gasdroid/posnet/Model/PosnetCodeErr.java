/*
 * Turns numeric device error codes, passed as decimal strings, into a code-plus-message string for
 * display. The constructor fills a private HashMap once per instance and nothing else writes to it
 * afterwards. getInfoErr only reads that map, so one instance can serve any number of lookups. The
 * codes are sparse, so values such as 10, 14, 15, 24 or 31 have no entry and get the generic
 * fallback. Keys match by exact string only, with no numeric parsing.
 */
package com.galvador.gasdroid.posnet.Model;

import java.util.HashMap;

public class PosnetCodeErr {
    /**
     * Keys are plain decimal strings without leading zeros or spaces. Every value put here is
     * non-empty, so the empty-text check in getInfoErr only matters if an empty entry is added
     * later.
     */
    private HashMap<String, String> errInfo = new HashMap<>();

    /**
     * Registers 65 distinct keys. A second put with a key that already exists would silently
     * replace the earlier message, so check new codes against this list. Adding a code only needs
     * one more put here, because getInfoErr reads whatever the map holds.
     */
    public PosnetCodeErr() {
        errInfo.put("1", "Nie zainicjalizowany zegar RTC");
        errInfo.put("2", "Błąd bajtu kontrolnego");
        errInfo.put("3", "Zła ilość parametrów");
        errInfo.put("4", "Błąd danych");
        errInfo.put("5", "Błąd wykonania (zapisu) do zegara RTC lub błąd odczytu zegara RTC");
        errInfo.put("6", "Błąd odczytu totalizerów, Błąd operacji z pamięcią fiskalną, Przekroczona liczba zmian stawek (30), Przekroczona liczba zmian waluty ewidencyjnej (400).");
        errInfo.put("7", "Data wcześniejsza od daty ostatniego zapisu w pamięci fiskalnej");
        errInfo.put("8", "Błąd operacji - niezerowe totalizery !");
        errInfo.put("9", "Błąd operacji I/O (np. nie usunięta zwora serwisowa). Błąd operacji I/O (nie przesłana baza towarowa z aplikacji)");
        errInfo.put("11", "Błąd programowania stawek PTU (zła liczba stawek, lub niepoprawne wartości stawek).");
        errInfo.put("12", "Błędny nagłówek, zbyt długi lub pusty (zawiera np. same spacje). Brak nagłówka przy programowaniu stawek PTU");
        errInfo.put("13", "Próba fiskalizacji urządzenia w trybie fiskalnym");
        errInfo.put("16", "Błędna nazwa (pusta lub za długa)");
        errInfo.put("17", "Błędne oznaczenie ilości (puste lub za długie)");
        errInfo.put("18", "Błędne oznaczenie stawki PTU (lub brak, próba sprzedaży w stawce nieaktywnej lub próba sprzedaży towaru zablokowanego");
        errInfo.put("19", "Błąd wartości CENA (syntaktyka, zakres, brak lub zakończenie transakcji z rabatem/ narzutem przekraczającym sprzedaż minimalną/ maksymalną)");
        errInfo.put("20", "Błąd wartości BRUTTO lub RABAT (syntaktyka, zakres lub brak). Błąd niespełnienia warunku ilość x cena = brutto. Przy rabacie kwotowym uwzględnienie rabatu nie może prowadzić do ujemnego wyniku, niespełnienie powyższego daje błąd #20");
        errInfo.put("21", "Sekwencja odebrana przez drukarkę przy wyłączonym trybie transakcji lub przy obrocie opakowaniami");
        errInfo.put("22", "Błąd operacji STORNO (w wyniku wykonania tej operacji suma w danej grupie podatkowej wychodzi ujemna) lub błąd operacji z rabatem np. wartość towaru");
        errInfo.put("23", "zakończenie transakcji bez sprzedaży");
        errInfo.put("25", "Błędny kod terminala/ kasjera (zła długość lub format) lub błędna treść dodatkowych linii");
        // The \t escape puts a literal tab character into the message, and that tab appears
        // unchanged in the string getInfoErr returns.
        errInfo.put("26", "Błąd kwoty 'WPŁATA' (syntaktyka; jeżeli różnica WPŁATA-TOTAL <0 to napisy 'gotówka', 'reszta' nie będą drukowane !, 'KAUCJA_POBRANA' przesłana w\tLBTRXEND nie jest zgodna z sumą wartości otrzymanych w sekwencjach LBDSPDEP. Błąd pola kwota_PLN w obsłudze form płatności");
        errInfo.put("27", "Błędna suma całkowita TOTAL lub błędna kwota RABAT");
        errInfo.put("28", "Przepełnienie totalizera (max. 99 999 999,99 dla jednej grupy podatkowej)");
        errInfo.put("29", "Żądanie zakończenia (pozytywnego !) trybu transakcji, w momencie kiedy nie został on jeszcze włączony");
        errInfo.put("30", "Błąd kwoty WPŁATA lub WYPŁATA (syntaktyka)");
        errInfo.put("33", "Błąd napisu <zmiana> lub <kasjer> lub <numer> lub <kaucja> (np. za długi lub zawierający błędne znaki)");
        errInfo.put("34", "Błąd jednej z kwot lub pozostałych napisów");
        errInfo.put("35", "Zerowy stan totalizerów");
        errInfo.put("36", "Już istnieje zapis o tej dacie");
        errInfo.put("37", "Operacja przerwana z klawiatury (przed rozpoczęciem drukowania)");
        errInfo.put("38", "Błąd nazwy");
        errInfo.put("39", "Błąd oznaczenia PTU");
        errInfo.put("40", "Brak nagłówka w pamięci RAM. Tryb fiskalny zablokowany");
        errInfo.put("41", "Błąd napisu <numer_kasy> (za długi lub zawierający błędne znaki)");
        errInfo.put("42", "Błąd napisu <numer_kasjera>");
        errInfo.put("43", "Błąd napisu <numer_par>");
        errInfo.put("44", "Błąd napisu <kontrahent>");
        errInfo.put("45", "Błąd napisu <terminal>");
        errInfo.put("46", "Błąd napisu <nazwa_karty>");
        errInfo.put("47", "Błąd napisu <numer_karty>");
        errInfo.put("48", "Błąd napisu <data_m>");
        errInfo.put("49", "Błąd napisu <data_r>");
        errInfo.put("50", "Błąd napisu <kod_autoryz>");
        errInfo.put("51", "Błąd wartości <kwota>");
        // A key can hold only one value, so several unrelated causes for the same code are joined
        // into one string.
        errInfo.put("82", "Przekroczona liczba programowania kodów autoryzacyjnych przez RS. Niedozwolony rozkaz w bieżącym stanie urządzenia, Minął czas pracy kasy, sprzedaż zablokowana");
        errInfo.put("83", "Zła wartość kaucji przesłanej w $z");
        errInfo.put("84", "Przekroczona liczba wysłanych napisów na wyświetlacz. Przekroczony limit wystawionych faktur VAT");
        errInfo.put("85", "Nie zaprogramowano stawek VAT");
        errInfo.put("90", "Operacja tylko z kaucjami,  nie można wysłać towarów");
        errInfo.put("91", "Była wysłana forma płatności, nie można wysłać towarów. Błąd w zakończeniu transakcji związany z formami płatności");
        errInfo.put("92", "Przepełnienie bazy towarowej");
        errInfo.put("93", "Błąd anulowania formy płatności");
        errInfo.put("94", "Przekroczenie maksymalnej kwoty sprzedaży");
        errInfo.put("95", "Próba ponownego rozpoczęcia transakcji (drukarka w trybie transakcji)");
        errInfo.put("96", "Przekroczony limit czasu na wydruk paragonu (20 minut)");
        errInfo.put("97", "Blokada sprzedaży z powodu słabego akumulatora");
        errInfo.put("98", "Blokada sprzedaży z powodu założonej zwory serwisowej");
        errInfo.put("99", "Niedozwolony rozkaz w trakcie wystawiania faktury lub rozkaz związany z fakturą w trybie paragonu.");
        errInfo.put("110", "Brak miejsca w pamięci podręcznej kopii elektronicznej");
        errInfo.put("111", "Dane z pamięci podręcznej kopii nieprzeniesione na nośnik");
        errInfo.put("112", "Drukarka nie jest gotowa, spróbuj ponownie");
        errInfo.put("113", "Waluta ewidencyjna była już zmieniona po ostatnim raporcie dobowym, Blokada sprzedaży z powodu nieudanej próby automatycznej zmiany waluty");
        errInfo.put("150", "Usługa o podanym identyfikatorze nie jest uruchomiona");
        // Numeric order of the keys plays no part: lookup is a string hash match, so codes can be
        // listed in any order.
        errInfo.put("255", "Nierozpoznana komenda");

    }

    /**
     * Worked examples: "3" gives "3 Zła ilość parametrów"; "10" has no entry and gives "10 Err". A
     * null argument also finds nothing, since HashMap.get(null) returns null here, and string
     * concatenation then yields "null Err" instead of throwing.
     */
    public String getInfoErr(String errNo) {
        // A code that differs only in formatting, such as "03" or "3 ", misses the map and takes
        // the fallback.
        String info = errInfo.get(errNo);
        // Unknown or empty codes fall back to a generic message
        if (info == null || info.length()<1)
            info ="Err";
        // The caller's own errNo always comes first, so even the fallback output keeps the code
        // that was actually received.
        return errNo+" "+info;
    }
}
