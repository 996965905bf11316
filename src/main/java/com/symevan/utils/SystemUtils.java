/*
 * Generates reference strings and spells amounts in Portuguese words. One reference form is dated
 * random text; the other takes the next value of a per-year counter row and appends client type,
 * month, year and institution code. Amounts are split into millions, thousands and units groups,
 * each spelled by valueInWords.
 */
package com.symevan.utils;

import com.symevan.models.KycReferenceSequence;
import com.symevan.services.repository.KycReferenceSequenceRepository;

import jakarta.transaction.Transactional;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Random;
import java.util.UUID;

import org.springframework.stereotype.Service;

@Service
public class SystemUtils {
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final Random RANDOM = new SecureRandom();

    private final KycReferenceSequenceRepository kycReferenceSequenceRepository;

    public SystemUtils(KycReferenceSequenceRepository kycReferenceSequenceRepository) {
        this.kycReferenceSequenceRepository = kycReferenceSequenceRepository;
    }
    /**
     * Yields FG-, the yyyyMMdd date and six uppercase hex digits from a random UUID. It reads no
     * counter, so uniqueness is not enforced.
     */
    public static String generateReference() {
        String prefix = "FG";
        String datePart = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        String randomPart = UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        return String.format("%s-%s-%s", prefix, datePart, randomPart);
    }

    // Reference layout: 12-digit yearly sequence + client type + MM + YY + institution code
    @Transactional
    public String generateReference(int clientType, String institutionCode) {
        LocalDate now = LocalDate.now();
        int year = now.getYear();
        String month = String.format("%02d", now.getMonthValue());
        String yearTwoDigits = String.format("%02d", year % 100);

        // A missing row for the current year starts a new counter at 0, so the first reference of
        // each year gets 000000000001.
        KycReferenceSequence seq = kycReferenceSequenceRepository.findByYear(year)
                .orElseGet(() -> new KycReferenceSequence(year, 0L));

        seq.setLastNumber(seq.getLastNumber() + 1);
        kycReferenceSequenceRepository.save(seq);

        // Zero-padded to twelve digits. For example, lastNumber 42 gives 000000000042, and
        // clientType 1 follows it as the digit 1.
        String sequentialPart = String.format("%012d", seq.getLastNumber());

        return sequentialPart + clientType + month + yearTwoDigits + institutionCode;
    }

    private static final String[] units = {
            "", "um", "dois", "três", "quatro", "cinco", "seis", "sete", "oito", "nove",
            "dez", "onze", "doze", "treze", "quatorze", "quinze", "dezesseis", "dezessete",
            "dezoito", "dezenove"
    };

    private static final String[] dozens = {
            "", "", "vinte", "trinta", "quarenta", "cinquenta", "sessenta",
            "setenta", "oitenta", "noventa"
    };

    private static final String[] hundreds = {
            "", "cento", "duzentos", "trezentos", "quatrocentos", "quinhentos",
            "seiscentos", "setecentos", "oitocentos", "novecentos"
    };

    public static String convertDecimalToWords(BigDecimal valor) {
        if (valor.signum() == 0) return "zero mt";

        long parteInteira = valor.longValue();
        int centavos = valor.remainder(BigDecimal.ONE).movePointRight(2).intValue();

        String extenso = "";

        if (parteInteira > 0) {
            // Example 1234.56: millions 0 adds nothing, thousands 1 gives um mil, and units 234
            // gives duzentos e trinta e quatro, then meticais. Integer parts of a billion or more
            // make the millions group 1000, which valueInWords cannot index.
            extenso += valueInWords((int) (parteInteira / 1_000_000)) +
                    (parteInteira >= 1_000_000 ? (parteInteira >= 2_000_000 ? " milhões " : " milhão ") : "");
            extenso += valueInWords((int) ((parteInteira / 1_000) % 1_000)) +
                    ((parteInteira / 1_000) % 1_000 > 0 ? " mil " : "");
            extenso += valueInWords((int) (parteInteira % 1_000));
            extenso += parteInteira == 1 ? " metical" : " meticais";
        }

        if (centavos > 0) {
            // The joiner appears only after integer words, so 0.50 gives cinquenta centavos.
            if (!extenso.isEmpty()) extenso += " e ";
            extenso += valueInWords(centavos) + (centavos == 1 ? " centavo" : " centavos");
        }

        // Empty groups leave doubled or trailing spaces; for example, 2000000 builds dois milhões
        // meticais, and this collapses them.
        return extenso.trim().replaceAll(" +", " ");
    }

    public static String valueInWords(int numero) {
        // 0 gives an empty string so unused groups vanish; 100 is cem, but 101 recurses to cento e
        // um.
        if (numero == 0) return "";
        if (numero < 20) return units[numero];
        if (numero < 100) return dozens[numero / 10] + ((numero % 10 != 0) ? " e " + units[numero % 10] : "");
        if (numero == 100) return "cem";
        return hundreds[numero / 100] + ((numero % 100 != 0) ? " e " + valueInWords(numero % 100) : "");
    }

}
