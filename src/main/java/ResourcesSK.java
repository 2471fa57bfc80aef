/**
 * Slovak text table behind the Resources ids. getString returns the array element at the given id
 * with no translation or fallback, so the array order alone decides which text appears for each
 * constant.
 */
public class ResourcesSK implements Resources {
	/**
	 * Position must equal the Resources id: 12 is the INTRO_TEXT instructions paragraph and 30 the
	 * ENTER_NAME prompt.
	 */
	private String[] strings = {
		"Nová hra", 
		"Najlepšie skóre", 
		"Pokyny", 
		"Pokračovať", 
		"Koniec", 
		"Vibrácie Zap", 
		"Vibrácie Vyp", 
		"Úroveň", 
		"Skús znovu", 
		"Koniec hry!", 
		"Vyhral si!", 
		"Pauza", 
		"Si automobilový pretekár. Tvojou úlohou je prejsť trať v určitom čase. Ak to stihneš v danom čase, je pre teba pripravená ďalšia trať. Ak trať prejdeš v kratšom čase ako je bonus čas, dostaneš extra body. Za čím kratší čas sa ti podarí prejsť trať, tým viac bodov získaš. Vyhýbaj sa prekážkam a jamám na ceste. Ak sa ti podarí trať prejsť bez poškodenia, získaš bonus +100 bodov. Tlačítko 5 slúži na odštartovanie úrovne. Tlačítkom 2 dáš povel na zrýchlovanie. Auto automaticky zrýchluje do rýchlosti 160km/h. Ak chceš ísť rýchlejšie musíš stláčať tlačítko 2 znova a znova. Doprava, doľava sa auto ovláda klávesami 4 a 6. Na spomalenie slúži klávesa 8. Klávesou 0 si zapínaš, vypínaš svetlá. V pravom hornom rohu je zobrazené poškodenie auta, vľavo dole je tachometer a vpravom dolnom rohu je časomiera.", 
		"Späť", 
		"Ďalej", 
		"O hre", 
		"Naprogramoval", 
		"Grafika", 
		"bodov", 
		"spolu", 
		"čas", 
		"bonus", 
		"Súhrn", 
		"Áno", 
		"Nie", 
		"Koniec hry?", 
		"nahrávam...", 
		"Peter Novak", 
		"Martin Kovac", 
		"Tomas Horak", 
		"Zadaj meno:", 
		"Zvuky Zap", 
		"Zvuky Vyp"
	};

	/**
	 * An id outside 0..32 throws ArrayIndexOutOfBoundsException.
	 */
	public String getString(int i) {
		return strings[i];
	}
}
