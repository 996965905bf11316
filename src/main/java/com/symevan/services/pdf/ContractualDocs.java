/*
 * Builds two HTML documents as strings by filling Java text-block templates with String.formatted:
 * a Portuguese comfort letter addressed to an insurer, and a short guarantee-contract page built
 * from a User. Every inserted value first passes through escape, which HTML-escapes it so it
 * renders as text inside the markup. The HTML is only returned, not written anywhere here.
 */
package com.symevan.services.pdf;

import com.symevan.models.User;

import org.springframework.web.util.HtmlUtils;

public class ContractualDocs {

 /**
  * All twelve arguments are plain strings, escaped before insertion. The insurer name, address and
  * city, the subject (concurso) and the applicant city each fill two placeholders, so seventeen
  * format arguments fill seventeen %s slots.
  */
 public String generateComfortLetterHtml(
        String nomeSeguradora,
        String enderecoSeguradora,
        String cidadeSeguradora,
        String concurso,
        String nomeSolicitante,
        String enderecoSolicitante,
        String cidadeSolicitante,
        String montanteGarantia,
        String montanteGarantiaExtenso,
        String propositoConcurso,
        String cidadeProvinciaConcurso,
        String dataPedido
){
    // formatted is positional, so the argument list below must keep the exact order of the %s
    // markers. Any literal percent sign added to this template has to be written as %% or
    // formatting fails.
    return """
    <!DOCTYPE html>
    <html>
    <head>
        <meta charset="UTF-8"/>
        <style>
            body { font-family: "Times New Roman", serif; margin: 60px; font-size: 14pt; }
            .signature { margin-top: 100px; text-align: center; }
            .nota { font-size: 11pt; margin-top: 50px; }
        </style>
    </head>
    <body>
        <p style="text-align: center;"><strong>CARTA CONFORTO</strong></p>

        <p>À</p>
        <p><strong>%s</strong></p>
        <p>%s</p>
        <p>%s</p>

        <br/>

        <p><strong>Assunto:</strong> Garantia de %s</p>

        <br/>

        <p>
        Nós, <strong>%s</strong>, localizada na <strong>%s</strong> – <strong>%s</strong>,
        vimos por este meio declarar serem do nosso conhecimento as condições acordadas com a Seguradora <strong>%s</strong>,
        com sede na <strong>%s</strong> – <strong>%s</strong>, relativamente ao limite de crédito,
        apresentado através da Garantia de <strong>%s</strong> no valor global de <strong>%s</strong>,
        (<strong>%s</strong>), referente ao <strong>%s</strong> em <strong>%s</strong>.
        </p>

        <p>
        Nesta qualidade, declaramos que, por todos os meios ao nosso alcance, cumpriremos pontual e atempadamente todas as obrigações
        contraídas perante esta Seguradora, considerando-nos solidariamente responsáveis pelo pagamento de quaisquer montantes emergentes
        do acima mencionado Limite de Crédito.
        </p>

        <p>
        Esta carta obriga-nos perante a Seguradora às condições da garantia.
        </p>

        <p>
        Com os nossos melhores cumprimentos.
        </p>

        <br/><br/>

        <p><strong>%s</strong>, aos <strong>%s</strong></p>

        <div class="signature">
            ________________________________<br/>
            (Assinatura do solicitante)
        </div>

        <p class="nota">
            NB: carta emitida/impressa em papel timbrado da empresa, com assinatura reconhecida no notário pelo representante que obriga a empresa.
        </p>
    </body>
    </html>
    """.formatted(
            escape(nomeSeguradora), escape(enderecoSeguradora), escape(cidadeSeguradora),
            escape(concurso),
            escape(nomeSolicitante), escape(enderecoSolicitante), escape(cidadeSolicitante),
            escape(nomeSeguradora), escape(enderecoSeguradora), escape(cidadeSeguradora),
            escape(concurso),
            escape(montanteGarantia), escape(montanteGarantiaExtenso), escape(propositoConcurso), escape(cidadeProvinciaConcurso),
            escape(cidadeSolicitante), escape(dataPedido)
    );
}

  private static String escape(Object value) {
    // A null argument stays null, and String.formatted then prints the word null in that slot. Any
    // other value is turned into text with String.valueOf before escaping.
    return value == null ? null : HtmlUtils.htmlEscape(String.valueOf(value));
  }

  /**
   * Fills the four placeholders, in order, with the user's full name, email, permission and
   * username. A null userData throws NullPointerException at the first getter.
   */
  public String generateWarrantyContractHtml(User userData) {
    return """
    <!DOCTYPE html>
    <html>
    <head>
        <style>
            body { font-family: Arial, sans-serif; margin: 40px; }
            h1 { text-align: center; }
            p { margin-bottom: 15px; }
        </style>
    </head>
    <body>
        <h1>Contrato de Garantia</h1>
        <p><strong>Nome do Cliente:</strong> %s</p>
        <p><strong>Projeto:</strong> %s</p>
        <p><strong>Descrição:</strong> %s</p>
        <p><strong>Valor Garantia:</strong> %s</p>
    </body>
    </html>
""".formatted(
        escape(userData.getFullName()),
                escape(userData.getEmail()),
                escape(userData.getPermission()),
                escape(userData.getUsername())
    );
}

}
